/*
 * Contract for showing, dismissing and checking a dialog, and for reaching its DialogHolder.
 */
package dialog;

import widget.DialogHolder;

public interface DialogControl
{
  boolean isShowing();

  void dismiss();

  DialogHolder getDialogHolder();

  void show();
}
