package com.sytanix.pesapalandroid.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The payment that the merchant's app hands to SytanixPayActivity in the "payment" extra
 */
public class Payment implements Parcelable {
    private double amount;
    private String account;
    private String description;
    private String currency;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    private String reference;

    public Payment(double amount, String account, String description, String currency, String firstName,
                   String lastName, String email, String phoneNumber, String reference) {
        this.amount = amount;
        this.account = account;
        this.description = description;
        this.currency = currency;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.reference = reference;
    }

    protected Payment(Parcel in) {
        this(in.readDouble(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeString(account);
        dest.writeString(description);
        dest.writeString(currency);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phoneNumber);
        dest.writeString(reference);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getAmount() {
        return amount;
    }

    public String getAccount() {
        return account;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getReference() {
        return reference;
    }
}
