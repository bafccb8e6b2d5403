/*
 * Shows a dialog listing backup files, each with a name and a date, and reports the one the user
 * taps to the host activity. onCreateDialog takes two parallel arrays from the fragment arguments,
 * hands them to an inner RecyclerView adapter, and casts the activity to
 * OnBackupFileSelectedListener. A tap on either text of a row passes that row's name and position
 * to the listener and closes the dialog, while the cancel button only closes it.
 */
package app.altitude.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.altitude.R;

import java.util.Objects;

public class BackupFileDialog extends DialogFragment {
    /**
     * Row i of the list is backupFileList[0][i] for the name with backupFileList[1][i] for the
     * date; both arrays come from the arguments.
     */
    String backupFileList[][] = new String[2][];
    private OnBackupFileSelectedListener rtListener;


    /**
     * The list data comes only from arguments with the keys "name" and "date", which callers set
     * with setArguments on the returned fragment.
     */
    public static BackupFileDialog newInstance() {
        BackupFileDialog frag = new BackupFileDialog();
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            backupFileList[0] = args.getStringArray("name");
            backupFileList[1] = args.getStringArray("date");
        }
        // The host activity must implement OnBackupFileSelectedListener, otherwise this cast
        // throws ClassCastException.
        rtListener = (OnBackupFileSelectedListener) getActivity();
        View v = View.inflate(getActivity(), R.layout.dialog_select_backup_file, null);

        RecyclerView recyclerView = v.findViewById(R.id.backupFileList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new BackupFileAdapter(backupFileList));

        Button cancelBtn = v.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without calling the listener.
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });

        // No builder buttons are set, so the layout's cancel button and the row taps do the
        // closing.
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle(R.string.select_backup_file);

        return ad.create();
    }

    public class BackupFileAdapter extends RecyclerView.Adapter<BackupFileAdapter.BackupFileViewHolder> {
        private final String[][] localDataSet;

        public BackupFileAdapter(String[][] localDataSet) {
            this.localDataSet = localDataSet;
        }

        public class BackupFileViewHolder extends RecyclerView.ViewHolder {
            private final TextView fileNameText;
            private final TextView fileDateText;

            public BackupFileViewHolder(View view) {
                super(view);
                fileNameText = view.findViewById(R.id.filename);
                fileDateText = view.findViewById(R.id.date);
                fileNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The holder can lack an adapter position while the list is being updated;
                        // the tap is then ignored instead of indexing with NO_POSITION.
                        int pos = getAbsoluteAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            // Both texts of a row report the same thing: the name from the first
                            // array and its position. For example, a tap on row 2's date passes
                            // localDataSet[0][2] and 2.
                            rtListener.selectedBackupFile(localDataSet[0][pos],pos);
                            Objects.requireNonNull(getDialog()).dismiss();
                        }
                    }
                });
                fileDateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = getAbsoluteAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            rtListener.selectedBackupFile(localDataSet[0][pos],pos);
                            Objects.requireNonNull(getDialog()).dismiss();
                        }
                    }
                });
            }

            public TextView getFileDateTextView() {
                return fileDateText;
            }

            public TextView getFileNameTextView() {
                return fileNameText;
            }
        }

        @Override
        public int getItemCount() {
            // The row count comes from the name array, so the date array needs at least as many
            // entries or onBindViewHolder throws ArrayIndexOutOfBoundsException.
            return localDataSet[0].length;
        }

        @Override
        public void onBindViewHolder(BackupFileViewHolder holder, int position) {

            holder.getFileNameTextView().setText(localDataSet[0][position]);
            holder.getFileDateTextView().setText(localDataSet[1][position]);
        }

        @Override
        public BackupFileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.backup_file_list_item, viewGroup, false);

            return new BackupFileViewHolder(view);
        }
    }
    public interface OnBackupFileSelectedListener {
        void selectedBackupFile(String fileName, int position);
    }
}
