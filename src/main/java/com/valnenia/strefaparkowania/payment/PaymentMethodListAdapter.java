/*
 * Builds the rows of a payment-method list, one row per PaymentTypeInfo in the array given to the
 * constructor. For each row, getView asks Util whether the app whose package Consts maps from the
 * payment name is installed. That answer picks the icon, the special-code wording and whether the
 * row is flagged as not installed. Entries with a special code get a taller row and a second text
 * line, while entries without one get that line collapsed. Each new row is tagged with its entry,
 * so a recycled row already showing the same entry is returned unchanged.
 */
package com.valnenia.strefaparkowania.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valnenia.strefaparkowania.R;
import com.valnenia.strefaparkowania.utils.Consts;
import com.valnenia.strefaparkowania.utils.Messages;
import com.valnenia.strefaparkowania.utils.Util;

public class PaymentMethodListAdapter extends ArrayAdapter<PaymentMethodListAdapter.PaymentTypeInfo> {
    /**
     * Holds one payment entry. The name is both the shown label and the key Consts uses for the
     * package and the icon. getView reads the three special-code fields only when specialCode is
     * non-empty.
     */
    public static class PaymentTypeInfo {
        private String paymentName;
        private String specialCode;
        private String specialCodeDesc;
        private String specialCodeDescNotInstalled;

        public PaymentTypeInfo(String paymentName) {
            this.paymentName = paymentName;
        }

        public PaymentTypeInfo(String paymentName, String specialCode, String specialCodeDesc, String specialCodeDescNotInstalled) {
            this.paymentName = paymentName;
            this.specialCode = specialCode;
            this.specialCodeDesc = specialCodeDesc;
            this.specialCodeDescNotInstalled = specialCodeDescNotInstalled;
        }

        public String getPaymentName() {
            return paymentName;
        }

        public void setPaymentName(String paymentName) {
            this.paymentName = paymentName;
        }

        public String getSpecialCode() {
            return specialCode;
        }

        public void setSpecialCode(String specialCode) {
            this.specialCode = specialCode;
        }

        public String getSpecialCodeDesc() {
            return specialCodeDesc;
        }

        public void setSpecialCodeDesc(String specialCodeDesc) {
            this.specialCodeDesc = specialCodeDesc;
        }

        public String getSpecialCodeDescNotInstalled() {
            return specialCodeDescNotInstalled;
        }

        public void setSpecialCodeDescNotInstalled(String specialCodeDescNotInstalled) {
            this.specialCodeDescNotInstalled = specialCodeDescNotInstalled;
        }
    }

    /**
     * The same array handed to the superclass; getView indexes it directly by position and
     * compares its elements by identity with the row tags.
     */
    private PaymentTypeInfo[] valNames ;
    private final Context context;

    public PaymentMethodListAdapter(Context context, PaymentTypeInfo[] values) {
        super(context, R.layout.payment_methods_list_item, values);
        this.valNames = values;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is kept only when it already shows this entry.
        if(convertView != null && convertView.getTag() == valNames[position]) {
            return convertView;
        }
        // position indexes the same array passed to the constructor.
        PaymentTypeInfo paymentTypeInfo = valNames[position];
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.payment_methods_list_item, parent, false);
        rowView.setTag(paymentTypeInfo);
        TextView labelText = (TextView) rowView.findViewById(R.id.payment_label);
        String s = paymentTypeInfo.getPaymentName();
        TextView specialCodeText = (TextView) rowView.findViewById(R.id.special_code);
        LinearLayout paymentRow = (LinearLayout) rowView.findViewById(R.id.payment_row);
        // Computed once per row and reused below for the code text, the backgrounds, the icon and
        // the not-installed marking.
        boolean paymentsAppInstalled = Util.getInstance().isAppInstalled(Consts.getPackage(paymentTypeInfo.getPaymentName()));
        /** add special code if exists **/
        if(paymentTypeInfo.getSpecialCode() != null && !paymentTypeInfo.getSpecialCode().isEmpty()) {
            ViewGroup.LayoutParams paymentRowParams = paymentRow.getLayoutParams();
            // The inflated row height grows by half to fit the extra line, and the int cast
            // truncates, so 101 becomes 151.
            double paymentRowHeight = paymentRowParams.height * 1.5;
            paymentRowParams.height = (int) paymentRowHeight;
            paymentRow.setLayoutParams(paymentRowParams);

            // The code line takes the label's layout params object, so both lines are sized alike.
            specialCodeText.setLayoutParams(labelText.getLayoutParams());
            String text = "";
            if(paymentsAppInstalled) {
                // The text is the description, then ". Kod: ", then the code. When the app is
                // installed the label shares the green background; otherwise only the code line
                // gets it.
                text = paymentTypeInfo.getSpecialCodeDesc() + ". Kod: " + paymentTypeInfo.getSpecialCode();
                specialCodeText.setBackgroundColor(Color.parseColor("#a3ffbc"));
                labelText.setBackgroundColor(Color.parseColor("#a3ffbc"));
            }else {
                text = paymentTypeInfo.getSpecialCodeDescNotInstalled() + ". Kod: " + paymentTypeInfo.getSpecialCode();
                specialCodeText.setBackgroundColor(Color.parseColor("#a3ffbc"));
            }
            specialCodeText.setText(text);
        }else{
            ViewGroup.LayoutParams specialCodeTextParams = specialCodeText.getLayoutParams();
            // A zero height hides the code line but keeps it in the layout, so rows without a code
            // keep the inflated height.
            specialCodeTextParams.height = 0;
            specialCodeText.setLayoutParams(specialCodeTextParams);
        }
        // Set after the code branch, so that the not-installed suffix further down appends to this
        // text.
        labelText.setText(s);

        Drawable img = null;
        if(paymentsAppInstalled) {
            /** get icon depending on whether payment app is installed **/
            int iconResource = Consts.getPaymentIcon(paymentTypeInfo.getPaymentName());
            // The icon resource comes from Consts by payment name; an entry whose app is missing
            // gets the Play services icon instead.
            img = ContextCompat.getDrawable(getContext(), iconResource);
        }else{
            img = ContextCompat.getDrawable(getContext(), R.drawable.common_ic_googleplayservices);
        }
        // setCompoundDrawables draws with the bounds already set on the drawable, so they must be
        // set first; this makes the icon 72 by 72 pixels.
        img.setBounds( 0, 0, 72, 72);
        labelText.setCompoundDrawables( img, null, null, null);


        // A missing app gets a faint red background (red at alpha 0.1 through Util), the
        // installation string appended after " / ", and an error marker on the label.
        if(!paymentsAppInstalled) {
            labelText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            labelText.setBackgroundColor(Util.getColorWithAlpha(Color.RED, 0.1f));
            labelText.setText(labelText.getText() + " / " + Messages.getInstance().getString(R.string.installation));
            labelText.setError(Messages.getInstance().getString(R.string.not_installed));
        }

        return rowView;
    }
}
