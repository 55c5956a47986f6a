package com.beldarix.beldarix2015.model.invform;

/**
 * A formation: players per role (p goalkeepers, d defenders, c midfielders, a forwards). It is
 * shown and stored as "d-c-a", e.g. "3-4-3".
 */
public class Schema {

    public int p;
    public int d;
    public int c;
    public int a;

    public Schema(int p, int d, int c, int a) {
        this.p = p;
        this.d = d;
        this.c = c;
        this.a = a;
    }

    /**
     * Reads a formation from its digits, with or without separators: "3-4-3" and "343" (one
     * goalkeeper), or "1343" and "1-3-4-3" with the goalkeepers first.
     */
    public static Schema fromString(String s) {
        String digits = s.replaceAll("[^0-9]", "");
        if (digits.length() == 3) digits = "1" + digits;
        if (digits.length() != 4)
            throw new IllegalArgumentException("Invalid schema: " + s);
        return new Schema(digits.charAt(0) - '0', digits.charAt(1) - '0', digits.charAt(2) - '0', digits.charAt(3) - '0');
    }

    @Override
    public String toString() {
        return d + "-" + c + "-" + a;
    }
}
