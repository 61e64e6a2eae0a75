package widget;

/** Holder returned by dialog.DialogControl#getDialogHolder(). */
public class DialogHolder {
}
