/*
 * Parses a day-first date string by trying fixed patterns in turn with strict parsing, returning
 * the first that succeeds, or throwing CloudClientException when none fits.
 */
package com.vmware.cloudclient.plugins.utils;

import com.vmware.cloudclient.exception.CloudClientException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

  public static Date Convert(String date) {
    DateFormat dd1 = new SimpleDateFormat("dd-MM-yyyy");
    DateFormat dd2 = new SimpleDateFormat("dd:MM:yyyy");
    DateFormat dd3 = new SimpleDateFormat("dd/MM/yyyy");
    DateFormat dd4 = new SimpleDateFormat("dd/MM/yyyy");

    // Each pattern that matches is parsed twice, once to test and once to return. Example:
    // "05/03/2021" fails the dash and colon patterns and matches the first slash pattern, giving 5
    // March 2021.
    if (DateHelper.convertFromString(dd1, date) != null) return DateHelper.convertFromString(
        dd1,
        date
    );
    if (DateHelper.convertFromString(dd2, date) != null) return DateHelper.convertFromString(
        dd2,
        date
    );
    if (DateHelper.convertFromString(dd3, date) != null) return DateHelper.convertFromString(
        dd3,
        date
    );
    if (DateHelper.convertFromString(dd4, date) != null) return DateHelper.convertFromString(
        dd4,
        date
    );

    throw new CloudClientException("Invalid DateFormat");
  }

  private static Date convertFromString(DateFormat sdf, String date) {
    try {
      // Strict mode makes "31-02-2021" fail instead of rolling over into March; parse(String)
      // still ignores any text after a valid date.
      sdf.setLenient(false);
      return sdf.parse(date);
    } catch (ParseException e) {
      // ignore exception
      return null;
    }
  }
}
