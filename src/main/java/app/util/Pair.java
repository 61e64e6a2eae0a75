package app.util;

/**
 * Two objects inside one.
 *
 * @param <F> The type of the first object in the pair.
 * @param <S> The type of the second object in the pair.
 */
public final class Pair<F, S> {
    public final F first;
    public final S second;

    /**
     * Constructor for a Pair.
     *
     * @param first  the first object in the Pair
     * @param second the second object in the pair
     */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Checks the two objects for equality by delegating to their respective
     * {@link Object#equals(Object)} methods.
     *
     * @param o the {@link Pair} to which this one is to be checked for equality
     * @return true if the underlying objects of the Pair are both considered
     * equal
     */
    @Override
    public boolean equals(Object o) {
        // A null o fails instanceof and returns false. Type arguments are erased, so any Pair is
        // compared only by its contents.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        return ObjectUtils.equal(p.first, first) && ObjectUtils.equal(p.second, second);
    }

    /**
     * Compute a hash code using the hash codes of the underlying objects
     *
     * @return a hashcode of the Pair
     */
    @Override
    public int hashCode() {
        // XOR keeps the hash order-free: Pair(a, b) and Pair(b, a) collide, and Pair(x, x) always
        // hashes to 0. A null element counts as 0.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    /**
     * Returns a readable form of the pair, as "Pair{first second}".
     *
     * @return the text form of the Pair
     */
    public String toString() {
        // A null element prints as "null", e.g. Pair{null 3}.
        StringBuilder builder = new StringBuilder();
        builder.append("Pair");
        builder.append("{");
        builder.append(first);
        builder.append(" ");
        builder.append(second);
        builder.append("}");
        return builder.toString();
    }
}
