/*
 * Builds an edit field through Section's initSection, fills it with the constructor's text, and
 * reads its content back on request. setData does nothing, so the field changes only by typing.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.widget.EditText;

import com.quabetro.izdorov.R;

/**
 * An editable name row. getData() returns the typed text without surrounding blanks.
 */
public class MetadataEditTextSection extends Section {

    private String initialText;
    private EditText editText;

    public MetadataEditTextSection(Context ctx, String initialText) {
        super(ctx);
        this.initialText = initialText;
        // initialText must be stored before this call because initDefaultLayout reads it.
        initSection(null, null, null);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_metadata_edit);
        editText = (EditText) findViewById(R.id.edit);
        if (initialText != null) {
            editText.setText(initialText);
            // Puts the cursor after the last character, e.g. at index 5 for "Blood", so typing
            // appends.
            editText.setSelection(initialText.length());
        }
    }

    @Override
    public Object getData() {
        return editText.getText().toString().trim();
    }

    @Override
    public void setData(Object value) {
    }
}
