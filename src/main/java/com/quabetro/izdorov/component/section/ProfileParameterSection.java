package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabetro.izdorov.R;

/**
 * An editable profile row: a title and one input field. A text value (e.g. the e-mail) uses the
 * text field, a number value (height, weight) the numeric field; the other field stays hidden.
 * A number value of zero means "not set" and shows an empty field with a hint.
 */
public class ProfileParameterSection extends Section {

    private String title;
    private String textValue;
    private String numberValue;

    private TextView titleView;
    private EditText field;

    public ProfileParameterSection(Context ctx, String title, String textValue, String numberValue) {
        super(ctx);
        this.title = title;
        this.textValue = textValue;
        this.numberValue = numberValue;
        initSection(null, null, null);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_profile_param);
        titleView = (TextView) findViewById(R.id.title);
        EditText textField = (EditText) findViewById(R.id.input_field_text);
        EditText numberField = (EditText) findViewById(R.id.input_field_number);

        titleView.setText(title);
        if (numberValue != null) {
            textField.setVisibility(View.GONE);
            numberField.setVisibility(View.VISIBLE);
            field = numberField;
            field.setText(isZero(numberValue) ? "" : numberValue);
            field.setHint(R.string.not_specified);
        } else {
            numberField.setVisibility(View.GONE);
            textField.setVisibility(View.VISIBLE);
            field = textField;
            field.setText(textValue != null ? textValue : "");
        }
    }

    private static boolean isZero(String value) {
        try {
            return Double.parseDouble(value) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The entered text, trimmed; an empty field gives "".
     */
    public String getValue() {
        return field.getText().toString().trim();
    }

    public void setCursorInvisible(boolean isInvisible) {
        field.setCursorVisible(!isInvisible);
    }

    @Override
    public Object getData() {
        return getValue();
    }

    @Override
    public void setData(Object value) {
    }
}
