/*
 * Holds planned, last and average readings for EC and for pH in six Float fields that start at
 * zero. Each value can be read or written as a float or as an integer in thousandths. Every write
 * goes through a range check that silently ignores out-of-range input and keeps the old value.
 * clone, equals and hashCode all work over the same six fields, so two instances are equal exactly
 * when all six values match.
 */
package com.evreto.controllers.dream.model;

import java.io.Serializable;

public class PhecDosage implements Serializable, Cloneable {

    /**
     * The setters read these limits on every call, so EC is accepted only from 0 to MAX_EC
     * inclusive and pH only from 0 to MAX_PH inclusive.
     */
    public static float MAX_EC = 25.0f;
    public static float MAX_PH = 12.0f;


    private Float ecPlanned = 0f;
    private Float ecLast = 0f;
    private Float ecAverage = 0f;
    private Float phPlanned = 0f;
    private Float phLast = 0f;
    private Float phAverage = 0f;


    @Override
    public PhecDosage clone() {
        // The copy is built through the float setters, so each value passes the same bounds check
        // as any other write; stored values are already in range and copy unchanged.
        PhecDosage clone = new PhecDosage();

        clone.setEcAverage(this.ecAverage);
        clone.setEcLast(this.ecLast);
        clone.setEcPlanned(this.ecPlanned);
        clone.setPhAverage(this.phAverage);
        clone.setPhLast(this.phLast);
        clone.setPhPlanned(this.phPlanned);

        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PhecDosage)) {
            return false;
        }

        PhecDosage other = (PhecDosage) o;
        return ecAverage.equals(other.ecAverage) &&
                ecLast.equals(other.ecLast) &&
                ecPlanned.equals(other.ecPlanned) &&
                phAverage.equals(other.phAverage) &&
                phLast.equals(other.phLast) &&
                phPlanned.equals(other.phPlanned);
    }

    @Override
    public int hashCode() {
        // Combines the six hashes in the same field order as equals, using the multiply-by-31
        // chain, so equal objects keep equal hash codes.
        int result = ecAverage.hashCode();
        result = 31 * result + ecLast.hashCode();
        result = 31 * result + ecPlanned.hashCode();
        result = 31 * result + phAverage.hashCode();
        result = 31 * result + phLast.hashCode();
        result = 31 * result + phPlanned.hashCode();
        return result;
    }

    public float getEcPlanned() {
        return ecPlanned;
    }

    public int getIddEcPlanned() {
        // Scales to thousandths and truncates toward zero: 2.5 gives 2500, and 2.5007 also gives
        // 2500 because the cast drops the fraction.
        return (int) (ecPlanned * 1000);
    }

    public void setEcPlanned(float ecPlanned) {
        // Input outside the range, including negatives, is dropped without error, so a caller can
        // only tell whether the write took effect by reading the value back.
        if (ecPlanned >= 0 && ecPlanned <= MAX_EC) {
            this.ecPlanned = ecPlanned;
        }
    }

    public void setEcPlanned(int iddEcPlanned) {
        // Converts thousandths back to a float before the range check: 2500 becomes 2.5 and is
        // stored, while 30000 becomes 30.0, exceeds MAX_EC and is ignored.
        setEcPlanned(Float.valueOf(iddEcPlanned) / 1000);
    }

    public float getEcLast() {
        return ecLast;
    }

    public int getIddEcLast() {
        return (int) (ecLast * 1000);
    }

    public void setEcLast(float ecLast) {
        if (ecLast >= 0 && ecLast <= MAX_EC) {
            this.ecLast = ecLast;
        }
    }

    public void setEcLast(int iddEcLast) {
        setEcLast(Float.valueOf(iddEcLast) / 1000);
    }

    public float getEcAverage() {
        return ecAverage;
    }

    public int getIddEcAverage() {
        return (int) (ecAverage * 1000);
    }

    public void setEcAverage(float ecAverage) {
        if (ecAverage >= 0 && ecAverage <= MAX_EC) {
            this.ecAverage = ecAverage;
        }
    }

    public void setEcAverage(int iddEcAverage) {
        setEcAverage(Float.valueOf(iddEcAverage) / 1000);
    }

    public float getPhPlanned() {
        return phPlanned;
    }

    public int getIddPhPlanned() {
        return (int) (phPlanned * 1000);
    }

    public void setPhPlanned(float phPlanned) {
        if (phPlanned >= 0 && phPlanned <= MAX_PH) {
            this.phPlanned = phPlanned;
        }
    }

    public void setPhPlanned(int iddPhPlanned) {
        setPhPlanned(Float.valueOf(iddPhPlanned) / 1000);
    }

    public float getPhLast() {
        return phLast;
    }

    public int getIddPhLast() {
        return (int) (phLast * 1000);
    }

    public void setPhLast(float phLast) {
        if (phLast >= 0 && phLast <= MAX_PH) {
            this.phLast = phLast;
        }
    }

    public void setPhLast(int iddPhLast) {
        setPhLast(Float.valueOf(iddPhLast) / 1000);
    }

    public float getPhAverage() {
        return phAverage;
    }

    public int getIddPhAverage() {
        return (int) (phAverage * 1000);
    }

    public void setPhAverage(float phAverage) {
        if (phAverage >= 0 && phAverage <= MAX_PH) {
            this.phAverage = phAverage;
        }
    }

    public void setPhAverage(int iddPhAverage) {
        setPhAverage(Float.valueOf(iddPhAverage) / 1000);
    }
}
