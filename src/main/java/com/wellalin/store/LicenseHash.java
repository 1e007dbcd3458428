/*
 * Builds and checks 24-character license keys tied to a machine ID, a numeric expiry and a license
 * type. The constructor validates the machine ID and stores the key from recomputeHash.
 * fromEncodedValue splits an existing key back into type and expiry but cannot recover the machine
 * ID. verify therefore gives a copy the machine ID, recomputes the key and compares it with the
 * stored one. A key is 15 characters of an MD5 hex digest, then the type digit, then eight hex
 * characters for the expiry.
 */
package com.wellalin.store;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.GregorianCalendar;

public class LicenseHash {

    public String machineID;
    public String expiryDate;
    public int licenseTypeID;
    /**
     * Null on a blank instance made from a wrong-length key; otherwise the key as built or as
     * passed to fromEncodedValue.
     */
    private String encodedValue;

    /**
     *
     * @return null or the encoded license key
     */
    public String getEncodedValue() {
        return this.encodedValue;
    }

    private LicenseHash() {
    }

    /**
     * Field-by-field copy so verify can set a machine ID without changing this instance.
     */
    private LicenseHash copy() {
        LicenseHash result = new LicenseHash();
        result.machineID = this.machineID;
        result.expiryDate = this.expiryDate;
        result.licenseTypeID = this.licenseTypeID;
        result.encodedValue = this.encodedValue;
        return result;
    }


    /**
     * @param encodedValue the 24 character license key
     * @return the decoded license, or a blank LicenseHash object (NOT NULL) when the length is wrong
     */
    public static LicenseHash fromEncodedValue(String encodedValue) {
        String beginningString = null;
        String key2 = null;
        String key3 = null;
        // A blank result has a null expiry, so getExpiryDate returns 0 and verify returns false.
        if (encodedValue.length() != 24) {
            return new LicenseHash();
        }
        beginningString = encodedValue.substring(0, 15);
        key2 = encodedValue.substring(15, 16);
        key3 = encodedValue.substring(16);
        LicenseHash result = new LicenseHash();
        result.licenseTypeID = Integer.parseInt(key2);
        // Undoes the subtraction in recomputeHash: int arithmetic wraps, so subtracting the parsed
        // bit pattern from 16777215 again gives back the original expiry number, even when the
        // encoded value was negative.
        Integer expiryDate = 16777215 - Integer.parseUnsignedInt(key3, 16);
        result.expiryDate = Integer.toString(expiryDate);
        result.encodedValue = encodedValue;
        return result;
    }

    /**
     *
     * @return 0 or the expiry date in milliseconds
     */
    public long getExpiryDate() {
        if (this.expiryDate == null) {
            return 0;
        }
        if (this.expiryDate.length() != 8) {
            return 0;
        }
        int year = Integer.parseInt( this.expiryDate.substring( 0, 4));
        // Calendar months are zero-based, so the two-digit month is reduced by one; the result is
        // local midnight in the default time zone.
        int month = Integer.parseInt( this.expiryDate.substring( 4, 6)) - 1;
        int date = Integer.parseInt( this.expiryDate.substring( 6, 8));
        GregorianCalendar gc = new GregorianCalendar( year, month, date, 0, 0 ,0);
        return gc.getTimeInMillis();
    }

    public boolean verify(String machineID) {
        LicenseHash copied = this.copy();
        copied.machineID = machineID;
        try { 
            // Any exception, such as parsing a null expiry, counts as a failed check.
            return copied.recomputeHash().equals(this.encodedValue);
        } catch (Exception ex) {
            return false;
        }
    }

    public static final int MIN_MACHINE_CODE_LENGTH = 12;

    public LicenseHash(String machineID, String expireDate, int licenseTypeID) throws Exception {
        this.machineID = machineID;
        if (this.machineID == null) {
            throw new Exception("No machine code");
        }
        if (this.machineID.length() < MIN_MACHINE_CODE_LENGTH) {
            throw new Exception("Invalid machine code");
        }
        this.expiryDate = expireDate;
        this.licenseTypeID = licenseTypeID;
        this.encodedValue = this.recomputeHash();        
    }

    private String recomputeHash() throws Exception {
        String key2 = Integer.toString(licenseTypeID);
        // For an expiry number above 16777215 this is negative, and toHexString then gives eight
        // hex digits. Together with the 15 hash characters and a single-digit type, that makes the
        // 24 characters fromEncodedValue expects.
        Integer expiryValue = (16777215 - Integer.parseInt(this.expiryDate));
        String key3 = Integer.toHexString(expiryValue);
        String key1 = MD5(this.machineID + key2 + this.expiryDate).substring(0, 15);

        String generatedString = (key1 + key2 + key3);
        return generatedString.toUpperCase();        
    }

    private String MD5(String input) throws Exception {
        byte[] bytesOfMessage = input.getBytes(StandardCharsets.UTF_8);
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] theDigest = md.digest(bytesOfMessage);
        // Signum 1 makes the digest a positive number, so the hex string has no sign; it is
        // lowercase here and uppercased in recomputeHash.
        return new BigInteger(1, theDigest).toString(16);
    }

    @Override
    public String toString() {
        return this.machineID + " " + this.expiryDate + " " + this.licenseTypeID;
    }
}
