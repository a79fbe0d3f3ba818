/*
 * Holds a two-string message, with bZK under field 1 and value under field 2; do__3 writes each
 * string and Rj counts it only when it is non-null and non-empty. Sa lazily builds one shared
 * zero-length array that serves as the default for arrays of this type. Cloning is the superclass
 * copy with no deep-copy steps added.
 */
package com.google.android.gms.internal.d;

public final class gj extends fa implements Cloneable {
    /**
     * volatile, so a thread that sees a non-null value also sees the finished array.
     */
    private static volatile gj[] bZJ;
    private String bZK = "";
    private String value = "";

    public gj() {
        this.bGM = null;
        this.bGV = -1;
    }

    public static gj[] Sa() {
        // Double-checked: the unlocked test skips the lock once the array exists, and the second
        // test under fe.bGU stops two threads from each creating one.
        if (bZJ == null) {
            synchronized (fe.bGU) {
                if (bZJ == null) {
                    bZJ = new gj[0];
                }
            }
        }
        return bZJ;
    }

    private final gj Sb() {
        try {
            // Nothing further is copied after the superclass call; CloneNotSupportedException
            // becomes an AssertionError because the class is Cloneable.
            return (gj) super.Rk();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    protected final int Rj() {
        int size = super.Rj();
        if (this.bZK != null && !this.bZK.equals("")) {
            size += ey.case__2(1, this.bZK);
        }
        return (this.value == null || this.value.equals("")) ? size : size + ey.case__2(2, this.value);
    }

    @Override
    public final fa Rk() throws CloneNotSupportedException {
        return (gj) clone();
    }

    @Override
    public final ff Rl() throws CloneNotSupportedException {
        return (gj) clone();
    }

    @Override
    public final Object clone() {
        return Sb();
    }

    @Override
    public final void do__3(ey output) throws ap.c_2, ez {
        if (this.bZK != null && !this.bZK.equals("")) {
            output.byte_(1, this.bZK);
        }
        if (this.value != null && !this.value.equals("")) {
            output.byte_(2, this.value);
        }
        super.do__3(output);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof gj)) {
            return false;
        }
        gj other = (gj) o;
        if (this.bZK == null) {
            if (other.bZK != null) {
                return false;
            }
        } else if (!this.bZK.equals(other.bZK)) {
            return false;
        }
        if (this.value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!this.value.equals(other.value)) {
            return false;
        }
        // A null bGM and an empty one count as equal, matching hashCode, which adds 0 for either.
        return (this.bGM == null || this.bGM.isEmpty()) ? other.bGM == null || other.bGM.isEmpty() : this.bGM.equals(other.bGM);
    }

    @Override
    public final int hashCode() {
        // Folds the class name, bZK and value in as (result + term) * 31, with a null string
        // contributing 0.
        int hashCode = (((getClass().getName().hashCode() + 527) * 31) + (this.bZK == null ? 0 : this.bZK.hashCode())) * 31;
        int valueHash;
        if (this.value == null) {
            valueHash = 0;
        } else {
            valueHash = this.value.hashCode();
        }
        int result = (hashCode + valueHash) * 31;
        if (this.bGM != null && !this.bGM.isEmpty()) {
            return result + this.bGM.hashCode();
        }
        return result;
    }
}
