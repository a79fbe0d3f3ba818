/*
 * Holds one message of twenty serialized fields and writes it out in field-numbered form. do__3
 * writes each field whose value differs from its default under a fixed field number, and Rj adds
 * up the size of exactly those writes, so the two methods must test the same conditions in the
 * same way. clone, Rk and Rl all lead to RZ, which deep-copies the bZs elements, bZy, bZB and the
 * int array. equals and hashCode cover the same twenty fields that do__3 writes, plus the
 * inherited bGM.
 */
package com.google.android.gms.internal.d;

import java.util.Arrays;

public final class gi extends fa implements Cloneable {
    /**
     * Fields left at their defaults are skipped by both Rj and do__3, so a freshly built instance
     * adds nothing beyond what the superclass contributes.
     */
    public long bZl = 0;
    public long bZm = 0;
    private long bZn = 0;
    private String tag = "";
    public int bZo = 0;
    private String bZp = "";
    private int bZq = 0;
    private boolean bZr = false;
    /**
     * Starts as the shared zero-length array from gj.Sa, so every default instance points at the
     * same empty array; RZ leaves a zero-length array shared.
     */
    private gj[] bZs = gj.Sa();
    private byte[] bZt = fi.bHh;
    private fl.d_2 bZu = null;
    public byte[] bZv = fi.bHh;
    private String bZw = "";
    private String bZx = "";
    private gf bZy = null;
    private String bZz = "";
    /**
     * 180000 is also the literal that Rj and do__3 compare against, so changing this default means
     * changing both checks, or the field will be written even when left alone.
     */
    public long bZA = 180000L;
    private gg bZB = null;
    public byte[] bZC = fi.bHh;
    private String bZD = "";
    private int bZE = 0;
    /**
     * Written as one field-20 entry per element; a null array is treated like an empty one by Rj
     * and do__3.
     */
    private int[] bZF = fi.bHa;
    private long bZG = 0;
    private fl.s bZH = null;
    public boolean bZI = false;

    public gi() {
        // A null bGM is treated like an empty one by equals and hashCode.
        this.bGM = null;
        this.bGV = -1;
    }

    /**
     * Calls the superclass copy directly (super.Rk, not this class's Rk), so it does not loop back
     * through clone; CloneNotSupportedException becomes an AssertionError because the class is
     * Cloneable.
     */
    private final gi RZ() throws CloneNotSupportedException {
        gi copy;
        try {
            copy = (gi) super.Rk();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        // Builds a new array and clones each element, so the copy's elements are separate gj
        // objects; null slots stay null and an empty array is left as is.
        if (this.bZs != null && this.bZs.length > 0) {
            copy.bZs = new gj[this.bZs.length];
            for (int i = 0; i < this.bZs.length; i++) {
                if (this.bZs[i] != null) {
                    copy.bZs[i] = (gj) this.bZs[i].clone();
                }
            }
        }
        // bZu and bZH are not cloned: after these steps the copy and the original point at the
        // same objects, so a change made through one shows in the other.
        if (this.bZu != null) {
            copy.bZu = this.bZu;
        }
        if (this.bZy != null) {
            copy.bZy = (gf) this.bZy.clone();
        }
        if (this.bZB != null) {
            copy.bZB = (gg) this.bZB.clone();
        }
        // The array clone gives the copy its own int array; for example, setting copy.bZF[0]
        // leaves this.bZF[0] unchanged.
        if (this.bZF != null && this.bZF.length > 0) {
            copy.bZF = this.bZF.clone();
        }
        if (this.bZH != null) {
            copy.bZH = this.bZH;
        }
        return copy;
    }

    @Override
    protected final int Rj() {
        // Starts from the superclass size and adds one term per field under the very conditions
        // do__3 uses to write it; a term added here without its write, or the reverse, makes the
        // computed size disagree with what is written.
        int size = super.Rj();
        if (this.bZl != 0) {
            size += ey.case_(1, this.bZl);
        }
        if (this.tag != null && !this.tag.equals("")) {
            size += ey.case__2(2, this.tag);
        }
        // Only non-null elements are counted, matching do__3, which skips null slots.
        if (this.bZs != null && this.bZs.length > 0) {
            for (int i = 0; i < this.bZs.length; i++) {
                gj element = this.bZs[i];
                if (element != null) {
                    size += ey.if__2(3, element);
                }
            }
        }
        // Byte arrays are compared by content with the default array, so an array with the same
        // content counts as the default and is left out.
        if (!Arrays.equals(this.bZt, fi.bHh)) {
            size += ey.if__3(4, this.bZt);
        }
        if (!Arrays.equals(this.bZv, fi.bHh)) {
            size += ey.if__3(6, this.bZv);
        }
        if (this.bZy != null) {
            size += ey.if__2(7, this.bZy);
        }
        if (this.bZw != null && !this.bZw.equals("")) {
            size += ey.case__2(8, this.bZw);
        }
        if (this.bZu != null) {
            size += ap.for__3(9, this.bZu);
        }
        if (this.bZo != 0) {
            // Counted as a field-11 tag term plus a value term, mirroring output.at(11, bZo) in
            // do__3.
            size += ey.gt(11) + ey.gu(this.bZo);
        }
        if (this.bZx != null && !this.bZx.equals("")) {
            size += ey.case__2(13, this.bZx);
        }
        if (this.bZz != null && !this.bZz.equals("")) {
            size += ey.case__2(14, this.bZz);
        }
        if (this.bZA != 180000) {
            // Must follow the two-step write in do__3: the field-15 tag from gt(15), then the
            // value after ey.m, which is what q writes.
            size += ey.gt(15) + ey.r(ey.m(this.bZA));
        }
        if (this.bZB != null) {
            size += ey.if__2(16, this.bZB);
        }
        if (this.bZm != 0) {
            size += ey.case_(17, this.bZm);
        }
        if (!Arrays.equals(this.bZC, fi.bHh)) {
            size += ey.if__3(18, this.bZC);
        }
        if (this.bZF != null && this.bZF.length > 0) {
            // For a bZF of three elements, the tags add 3 * 2 = 6 to the sum of the element sizes,
            // because do__3 repeats field 20 for each element.
            int dataSize = 0;
            for (int i = 0; i < this.bZF.length; i++) {
                dataSize += ey.gu(this.bZF[i]);
            }
            // each element of field 20 carries a two-byte tag
            size = size + dataSize + (this.bZF.length * 2);
        }
        if (this.bZH != null) {
            size += ap.for__3(23, this.bZH);
        }
        if (this.bZD != null && !this.bZD.equals("")) {
            size += ey.case__2(24, this.bZD);
        }
        if (this.bZI) {
            // A true flag costs the field-25 tag plus one byte for the value; false is not written
            // at all.
            size += ey.gt(25) + 1;
        }
        // Field 26 is counted last, matching its place at the end of do__3's field writes.
        return (this.bZp == null || this.bZp.equals("")) ? size : size + ey.case__2(26, this.bZp);
    }

    @Override
    public final fa Rk() throws CloneNotSupportedException {
        // Rk and Rl both route through clone to RZ; only RZ calls the superclass copy.
        return (gi) clone();
    }

    @Override
    public final ff Rl() throws CloneNotSupportedException {
        return (gi) clone();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return RZ();
    }

    @Override
    public final void do__3(ey output) throws ap.c_2, ez {
        if (this.bZl != 0) {
            output.this_(1, this.bZl);
        }
        if (this.tag != null && !this.tag.equals("")) {
            output.byte_(2, this.tag);
        }
        if (this.bZs != null && this.bZs.length > 0) {
            for (int i = 0; i < this.bZs.length; i++) {
                gj element = this.bZs[i];
                if (element != null) {
                    output.do__2(3, element);
                }
            }
        }
        if (!Arrays.equals(this.bZt, fi.bHh)) {
            output.do__3(4, this.bZt);
        }
        if (!Arrays.equals(this.bZv, fi.bHh)) {
            output.do__3(6, this.bZv);
        }
        if (this.bZy != null) {
            output.do__2(7, this.bZy);
        }
        if (this.bZw != null && !this.bZw.equals("")) {
            output.byte_(8, this.bZw);
        }
        if (this.bZu != null) {
            output.new_(9, this.bZu);
        }
        if (this.bZo != 0) {
            output.at(11, this.bZo);
        }
        if (this.bZx != null && !this.bZx.equals("")) {
            output.byte_(13, this.bZx);
        }
        if (this.bZz != null && !this.bZz.equals("")) {
            output.byte_(14, this.bZz);
        }
        if (this.bZA != 180000) {
            // zigzag-encoded varint under field 15
            output.as(15, 0);
            output.q(ey.m(this.bZA));
        }
        if (this.bZB != null) {
            output.do__2(16, this.bZB);
        }
        if (this.bZm != 0) {
            output.this_(17, this.bZm);
        }
        if (!Arrays.equals(this.bZC, fi.bHh)) {
            output.do__3(18, this.bZC);
        }
        if (this.bZF != null && this.bZF.length > 0) {
            for (int i = 0; i < this.bZF.length; i++) {
                // Each element gets its own field-20 entry, which is why Rj counts one tag per
                // element.
                output.at(20, this.bZF[i]);
            }
        }
        if (this.bZH != null) {
            output.new_(23, this.bZH);
        }
        if (this.bZD != null && !this.bZD.equals("")) {
            output.byte_(24, this.bZD);
        }
        if (this.bZI) {
            output.throw_(25, this.bZI);
        }
        if (this.bZp != null && !this.bZp.equals("")) {
            output.byte_(26, this.bZp);
        }
        super.do__3(output);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof gi)) {
            return false;
        }
        gi other = (gi) o;
        if (this.bZl != other.bZl || this.bZm != other.bZm) {
            return false;
        }
        if (this.tag == null) {
            if (other.tag != null) {
                return false;
            }
        } else if (!this.tag.equals(other.tag)) {
            return false;
        }
        if (this.bZo != other.bZo) {
            return false;
        }
        if (this.bZp == null) {
            if (other.bZp != null) {
                return false;
            }
        } else if (!this.bZp.equals(other.bZp)) {
            return false;
        }
        if (!fe.equals(this.bZs, other.bZs) || !Arrays.equals(this.bZt, other.bZt)) {
            return false;
        }
        if (this.bZu == null) {
            if (other.bZu != null) {
                return false;
            }
        } else if (!this.bZu.equals(other.bZu)) {
            return false;
        }
        if (!Arrays.equals(this.bZv, other.bZv)) {
            return false;
        }
        if (this.bZw == null) {
            if (other.bZw != null) {
                return false;
            }
        } else if (!this.bZw.equals(other.bZw)) {
            return false;
        }
        if (this.bZx == null) {
            if (other.bZx != null) {
                return false;
            }
        } else if (!this.bZx.equals(other.bZx)) {
            return false;
        }
        if (this.bZy == null) {
            if (other.bZy != null) {
                return false;
            }
        } else if (!this.bZy.equals(other.bZy)) {
            return false;
        }
        if (this.bZz == null) {
            if (other.bZz != null) {
                return false;
            }
        } else if (!this.bZz.equals(other.bZz)) {
            return false;
        }
        if (this.bZA != other.bZA) {
            return false;
        }
        if (this.bZB == null) {
            if (other.bZB != null) {
                return false;
            }
        } else if (!this.bZB.equals(other.bZB)) {
            return false;
        }
        if (!Arrays.equals(this.bZC, other.bZC)) {
            return false;
        }
        if (this.bZD == null) {
            if (other.bZD != null) {
                return false;
            }
        } else if (!this.bZD.equals(other.bZD)) {
            return false;
        }
        if (!fe.equals(this.bZF, other.bZF)) {
            return false;
        }
        if (this.bZH == null) {
            if (other.bZH != null) {
                return false;
            }
        } else if (!this.bZH.equals(other.bZH)) {
            return false;
        }
        if (this.bZI != other.bZI) {
            return false;
        }
        // A null bGM and an empty one count as equal, so an instance built by the constructor
        // matches one whose bGM is present but empty.
        return (this.bGM == null || this.bGM.isEmpty()) ? other.bGM == null || other.bGM.isEmpty() : this.bGM.equals(other.bGM);
    }

    @Override
    public final int hashCode() {
        int result = (getClass().getName().hashCode() + 527) * 31;
        // A long folds as (int) (x ^ (x >>> 32)); for example, 5 gives 5, while 1L << 32 gives 1.
        result = (result + (int) (this.bZl ^ (this.bZl >>> 32))) * 31;
        result = (result + (int) (this.bZm ^ (this.bZm >>> 32))) * 31 * 31;
        result = (result + (this.tag == null ? 0 : this.tag.hashCode())) * 31;
        result = (result + this.bZo) * 31;
        result = (result + (this.bZp == null ? 0 : this.bZp.hashCode())) * 31 * 31;
        // constant hash of a boolean false
        result = (result + 1237) * 31;
        result = (result + fe.hashCode(this.bZs)) * 31;
        result = (result + Arrays.hashCode(this.bZt)) * 31;
        result = (result + (this.bZu == null ? 0 : this.bZu.hashCode())) * 31;
        result = (result + Arrays.hashCode(this.bZv)) * 31;
        result = (result + (this.bZw == null ? 0 : this.bZw.hashCode())) * 31;
        result = (result + (this.bZx == null ? 0 : this.bZx.hashCode())) * 31;
        result = (result + (this.bZy == null ? 0 : this.bZy.hashCode())) * 31;
        result = (result + (this.bZz == null ? 0 : this.bZz.hashCode())) * 31;
        result = (result + (int) (this.bZA ^ (this.bZA >>> 32))) * 31;
        result = (result + (this.bZB == null ? 0 : this.bZB.hashCode())) * 31;
        result = (result + Arrays.hashCode(this.bZC)) * 31;
        result = (result + (this.bZD == null ? 0 : this.bZD.hashCode())) * 31 * 31;
        result = (result + fe.hashCode(this.bZF)) * 31 * 31;
        result = (result + (this.bZH == null ? 0 : this.bZH.hashCode())) * 31;
        // 1231 for true and 1237 for false, the same values Boolean.hashCode uses.
        result = (result + (this.bZI ? 1231 : 1237)) * 31;
        // A null or empty bGM adds 0, matching equals, which treats the two alike.
        return result + ((this.bGM == null || this.bGM.isEmpty()) ? 0 : this.bGM.hashCode());
    }
}
