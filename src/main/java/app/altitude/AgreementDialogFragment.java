/*
 * Shows a yes/no agreement dialog and hands the user's choice back to the hosting activity.
 * showDialog keeps the context in a static field and shows a new instance through that activity's
 * fragment manager under the tag "dialog". onCreateDialog then treats the host activity as the
 * AgreementListener, so the positive button calls agreementYN(true) and the neutral button calls
 * agreementYN(false). The host activity must implement AgreementListener, or the cast in
 * onCreateDialog throws ClassCastException.
 */
package app.altitude;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class AgreementDialogFragment extends DialogFragment{

    //다이얼로그로부터 데이터를 커뮤니케이션 하기위하여 받는 인터페이스 만들고
    public interface AgreementListener {
        void agreementYN(boolean value);
    }

    private AgreementListener rtListener;
    /**
     * Static, so every instance shares it and it holds whatever context the most recent showDialog
     * call passed in.
     */
    static Context mContext;

    static public AgreementDialogFragment newInstance() {
        AgreementDialogFragment d = new AgreementDialogFragment();
        return d;
    }

    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Resolved each time the dialog is built, so after a re-creation the listener is the new
        // host activity rather than an older one.
        rtListener = (AgreementListener)getActivity();
        View dialogView = View.inflate(getActivity(), R.layout.altitude_diaglog_agreement, null);
        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setTitle(R.string.agreement)
                .setPositiveButton(R.string.agreement_y, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        rtListener.agreementYN(true);
                    }
                })
                .setNeutralButton(R.string.agreement_n, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        rtListener.agreementYN(false);
                    }
                })
                .create();
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * The context must be an Activity, because it is cast to get the fragment manager; the dialog
     * shown is a fresh instance, not this one.
     */
    public void showDialog(Context context) {
        mContext = context;
        AgreementDialogFragment alertDialog = newInstance();
        alertDialog.show(((Activity)mContext).getFragmentManager(), "dialog");
    }

}
