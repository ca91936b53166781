package com.quabetro.izdorov.model.ext;

import java.util.Date;

/**
 * A Date exchanged with the server. Its JSON form is set by the Gson adapter of JsonUtil.
 */
public class DateEx extends Date {

    public DateEx(long date) {
        super(date);
    }
}
