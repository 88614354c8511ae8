package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the PayPal SDK's PaymentConfirmation: the payment id and state, as {"id","state"} JSON. */
public class PaymentConfirmation implements Parcelable {
    private final String id;
    private final String state;

    public PaymentConfirmation(String id, String state) {
        this.id = id;
        this.state = state;
    }

    public JSONObject toJSONObject() {
        Map<String, String> fields = new HashMap<>();
        fields.put("id", id);
        fields.put("state", state);
        return new JSONObject(fields);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(state);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(), in.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
