/*
 * Base class for form fields edited in a dialog; binding the field opens the dialog. The
 * subclass's createDialog builds the dialog once, and it is cached until resetDialog. On the first
 * show, the positive and negative button views get ButtonClickListener handlers that call onClick
 * with -1 or -2. onClick stores getValue() for -1 and -5, then dismisses unless keep-open applies.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.TextInputHolder;


public abstract class DialogField extends BaseFieldView implements DialogInterface.OnClickListener {
   private Dialog dialog;
   /**
    * Set once the button handlers are installed on the cached dialog; resetDialog clears it, so a
    * newly created dialog gets them again.
    */
   private boolean listenersAttached = false;

   public DialogField(LayoutFieldView layoutFieldView, byte marker) {
      super(layoutFieldView, true);
   }

   public DialogField(LayoutFieldView layoutFieldView) {
      this(layoutFieldView, (byte)0);
   }

   @Override
   protected BaseFieldHolder createView(LayoutInflater inflater, Attribute attribute) {
      TextInputHolder holder = new TextInputHolder((ViewGroup)inflater.inflate(R.layout.tickeos_layoutfield_default, this.getLayoutField(), false));
      holder.setLabelText(attribute.getLabel());
      return holder;
   }

   public abstract String getValue();

   public Dialog getDialog() {
      if (this.dialog == null) {
         this.dialog = this.createDialog();
      }

      return this.dialog;
   }

   public final void resetDialog() {
      this.dialog = null;
      this.listenersAttached = false;
   }

   @Override
   protected void onBind(BaseFieldHolder holder) {
      this.showDialog();
   }

   public void showDialog() {
      Dialog dialog = this.getDialog();
      if (dialog != null) {
         dialog.show();
         // The error view and the buttons are looked up after show(), once the dialog's views
         // exist.
         TextView errorView = (TextView)dialog.findViewById(R.id.dialog_error);
         if (errorView != null) {
            // Hidden on every show, so an earlier error is not visible when the dialog reopens.
            errorView.setVisibility(TextView.GONE);
         }

         // Route the dialog buttons through this listener so the dialog is not closed automatically
         if (!this.listenersAttached) {
            this.listenersAttached = true;
            Button button = (Button)dialog.findViewById(android.R.id.button1);
            if (button != null) {
               // Passes the cached dialog field, which the getDialog call above has filled.
               button.setOnClickListener(new ButtonClickListener(this.dialog, this, -1));
            }

            button = (Button)dialog.findViewById(android.R.id.button2);
            if (button != null) {
               button.setOnClickListener(new ButtonClickListener(this.dialog, this, -2));
            }
         }
      } else {
         LogCat.e("ViewTypeDialog", "showDialog: dialog == null");
      }

   }

   @Override
   public void onClick(DialogInterface dialogInterface, int which) {
      if (which == -1 || which == -5) {
         this.setValue(this.getValue());
      }

      // Keep-open only holds back dismissal for -1; -2, -3 and -5 always dismiss. For example,
      // with isKeepOpen true, the positive button stores the value but leaves the dialog open.
      if (!this.isKeepOpen() || which == -2 || which == -3 || which == -5) {
         dialogInterface.dismiss();
         if (which == -5) {
            // applyValue runs only for -5, after the dialog has been dismissed.
            this.applyValue();
         }
      }

   }

   public abstract Dialog createDialog();
}
