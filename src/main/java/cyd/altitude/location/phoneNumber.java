/*
 * Holds one contact's id, name, number and check flag, and is Parcelable so that lists of contacts
 * can travel in intent extras between activities. writeToParcel and readFromParcel must keep the
 * same order: id, name, number, then check as the int 1 or 0.
 */
package cyd.altitude.location;

import android.os.Parcel;
import android.os.Parcelable;

public class phoneNumber implements Parcelable {
    public String id;
    public String name;
    public String number;
    public boolean check;

    public static final Creator CREATOR = new Creator() {
        public phoneNumber createFromParcel(Parcel in) {
            return new phoneNumber(in);
        }

        public phoneNumber[] newArray(int size) {
            return new phoneNumber[size];
        }
    };

    public phoneNumber() {
    }

    public phoneNumber(Parcel in) {
        readFromParcel(in);
    }

    /**
     * A null source leaves every field at its default: null strings and check false.
     */
    public phoneNumber(phoneNumber src)  { //copy constructor
        if (src != null) {
            this.id=src.id;
            this.name=src.name;
            this.number=src.number;
            this.check=src.check;
        }
    }


    private void readFromParcel(Parcel in) {
        id = in.readString();
        name = in.readString();
        number = in.readString();
        check = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeInt(check ? 1 : 0);
    }
}
