/*
 * Static date helpers: the current moment, and parsing text with a caller-given SimpleDateFormat
 * pattern, which throws ParseException when the text does not match.
 */
package com.minenia.vivense;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static Date getCurrentDateTime() {
        return new Date(); // Retorna a data e hora atuais
    }

    public static Date parseDateTime(String dateTimeString, String pattern) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.parse(dateTimeString);
    }
}
