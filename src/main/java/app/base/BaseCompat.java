/*
 * Abstract type that joins CompatBase with CompatContract and adds no members of its own.
 */
package app.base;

import app.core.CompatBase;
import app.core.CompatContract;

public abstract class BaseCompat extends CompatBase implements CompatContract
{ }
