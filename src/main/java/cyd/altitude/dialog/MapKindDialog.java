/*
 * Shows a dialog in which the host activity picks one of two map kinds with a radio group, and
 * reports the choice back as a boolean. The first radio selection comes from the optional
 * "kakao_or_google" argument and defaults to true. On confirm, the host activity, which must
 * implement MapKindListener, receives true when kakao_radiobtn is checked and false otherwise.
 * Both buttons dismiss the dialog.
 */
package cyd.altitude.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.altitude.R;

public class MapKindDialog extends DialogFragment {

    /**
     * Callback the hosting activity implements: true means kakao_radiobtn was chosen, and false
     * means any other state.
     */
    public interface MapKindListener {
        public void selectMapKind(boolean kind);
    }

    /**
     * Sets no arguments, so a dialog made here opens with kakao_radiobtn preselected unless the
     * caller adds a "kakao_or_google" argument before showing it.
     */
    public static MapKindDialog newInstance() {
        MapKindDialog dlg = new MapKindDialog();
        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity act = getActivity();
        boolean kakao_or_google = true;
        Bundle args = getArguments();
        if(args != null)
            kakao_or_google = args.getBoolean("kakao_or_google");
        // The cast throws ClassCastException when the dialog is created if the host activity does
        // not implement MapKindListener.
        final MapKindListener rtListener = (MapKindListener) act;
        View view = View.inflate(act, R.layout.dialog_select_map_kind, null);
        if(kakao_or_google)
            ((RadioGroup)view.findViewById(R.id.radio_group)).check(R.id.kakao_radiobtn);
        else
            ((RadioGroup)view.findViewById(R.id.radio_group)).check(R.id.google_radiobtn);
        AlertDialog dlg = new AlertDialog.Builder(act)
                .setView(view)
                .setTitle(R.string.select_map_kind)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                int selectedId = ((RadioGroup) view.findViewById(R.id.radio_group)).getCheckedRadioButtonId();
                                // Any other id, including -1 when nothing is checked, is reported
                                // as false.
                                if(selectedId == R.id.kakao_radiobtn)
                                    rtListener.selectMapKind(true);
                                else
                                    rtListener.selectMapKind(false);
                                MapKindDialog.this.dismiss();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MapKindDialog.this.dismiss();
                            }
                        }).create();
        // The button views exist only once the dialog is shown, so their layout is adjusted here
        // rather than right after create().
        dlg.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                //this is the layout parameter for both buttons
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
                // Both buttons get the same weight, so they share the spare width of the button
                // bar evenly.
                btnNegative.setLayoutParams(layoutParams);
                btnPositive.setLayoutParams(layoutParams);
                btnNegative.invalidate();
                btnPositive.invalidate();
            }
        });
        return dlg;
    }

}
