/*
 * Holds one row of the file browser: a kind code (1 file, 2 directory, 3 back, as fileListActivity
 * assigns them), a name, an image path and a title. clone copies it, sharing the same immutable
 * strings. It can also travel in a Parcel, where writeToParcel and readFromParcel must keep the
 * same field order: the int first, then name, image path and title.
 */
package app.altitude.backup;

import android.os.Parcel;
import android.os.Parcelable;

public class fileListItem implements Parcelable {

	private void readFromParcel(Parcel in) {
		back_file_directory = in.readInt();
		filenameString = in.readString();
		imagePathString = in.readString();
		filetitleString = in.readString();
	}
	
	int back_file_directory;
	String filenameString;
	String imagePathString;
	String filetitleString;
	/**
	 * Used by clone, which then fills the fields directly.
	 */
	public fileListItem(){}
	public fileListItem(int rhs_back_file, String rhs_file_name, String rhs_image_path_name, String rhs_file_title) {
		back_file_directory = rhs_back_file;
		filenameString = rhs_file_name;
		imagePathString = rhs_image_path_name;
		filetitleString = rhs_file_title;
	}

	public fileListItem(Parcel src) {
		readFromParcel(src);
	}
	
	@Override
	public fileListItem clone(){
		fileListItem cloneData = new fileListItem();
		cloneData.back_file_directory = back_file_directory;
		cloneData.filenameString = filenameString;
		cloneData.imagePathString = imagePathString;
		cloneData.filetitleString = filetitleString;
		return cloneData;
	}
	

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
	

	public int getBack_file_directory() {
		return back_file_directory;
	}
	public String getFilenameString() {
		return filenameString;
	}
	public String getFiletitleString() {
		return filetitleString;
	}

	public String getImagePathString() {
		return imagePathString;
	}

	

	public void setBack_file_directory(int back_file_directory) {
		this.back_file_directory = back_file_directory;
	}
	public void setFilenameString(String filenameString) {
		this.filenameString = filenameString;
	}
	public void setFiletitleString(String filetitleString) {
		this.filetitleString = filetitleString;
	}
	public void setImagePathString(String imagePathString) {
		this.imagePathString = imagePathString;
	}
	

	// Parcelable

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(back_file_directory);
		dest.writeString(filenameString);
		dest.writeString(imagePathString);
		dest.writeString(filetitleString);
	}


	/**
	 * Lookup field that the Parcelable mechanism uses; it rebuilds items through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Creator() {

		@Override
		public fileListItem createFromParcel(Parcel source) {

			return new fileListItem(source);
		}

		@Override
		public fileListItem[] newArray(int size) {

			return new fileListItem[size];
		}
	};

}
