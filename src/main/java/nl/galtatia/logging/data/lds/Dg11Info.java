/*
 * Holds nullable Boolean flags about one data group read, each filled through its own setter and
 * layered on the state that WithDuration keeps. Nothing in the class derives or checks the flags.
 * They are only compared in equals, folded into hashCode and printed by toString, and all three
 * walk them in one shared order rather than declaration order. Two instances are equal only when
 * canEqual accepts both ways, super.equals holds and every flag matches, with null matching only
 * null.
 */
package nl.galtatia.logging.data.lds;

import nl.galtatia.logging.data.WithDuration;

public class Dg11Info extends WithDuration<Dg11Info> {
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Booleans keep three states: null when the setter was never called or was given null,
     * otherwise true or false. equals and hashCode treat null as a value distinct from false.
     */
    private Boolean bsnIsElevenProof;
    private Boolean bsnPresent;
    private Boolean firstNameGBAExists;
    private Boolean firstNameICAOPresent;
    private Boolean genderPresent;
    private Boolean nameGBAPresent;
    private Boolean nationalityPresent;
    private Boolean placeOfBirthPresent;

    public Dg11Info()
    {
        // Hands its own class literal to WithDuration. Because the literal is fixed here, a
        // subclass built through this constructor still passes Dg11Info.class.
        super(Dg11Info.class);
    }

    /**
     * equals calls this on the other object. A subclass that narrows canEqual can therefore refuse
     * to equal a plain Dg11Info even though that subclass passes the instanceof check, which keeps
     * equals symmetric.
     */
    @Override
    protected boolean canEqual(Object other) {
      return other instanceof Dg11Info;
  }

    public void setBsnIsElevenProof(Boolean bsnIsElevenProof) {
        this.bsnIsElevenProof = bsnIsElevenProof;
    }

    public void setBsnPresent(Boolean bsnPresent) {
        this.bsnPresent = bsnPresent;
    }

    public void setFirstNameGBAExists(Boolean firstNameGBAExists) {
        this.firstNameGBAExists = firstNameGBAExists;
    }

    public void setFirstNameICAOPresent(Boolean firstNameICAOPresent) {
        this.firstNameICAOPresent = firstNameICAOPresent;
    }

    public void setGenderPresent(Boolean genderPresent) {
        this.genderPresent = genderPresent;
    }

    public void setNameGBAPresent(Boolean nameGBAPresent) {
        this.nameGBAPresent = nameGBAPresent;
    }

    public void setNationalityPresent(Boolean nationalityPresent) {
        this.nationalityPresent = nationalityPresent;
    }

    public void setPlaceOfBirthPresent(Boolean placeOfBirthPresent) {
        this.placeOfBirthPresent = placeOfBirthPresent;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Dg11Info)) return false;
        final Dg11Info other = (Dg11Info) o;
        // Asked of the other side, not this one, so each object must accept the other before any
        // state is compared.
        if (!other.canEqual(this)) return false;
        // Whatever the superclass compares is checked before any flag, and a mismatch there ends
        // the comparison.
        if (!super.equals(o)) return false;
        final Object this$bsnPresent = this.bsnPresent;
        final Object other$bsnPresent = other.bsnPresent;
        // The same null-aware test repeats for every flag: two nulls are equal, a null against a
        // value is not, and otherwise Boolean.equals decides.
        if (this$bsnPresent == null ? other$bsnPresent != null : !this$bsnPresent.equals(other$bsnPresent))
            return false;
        final Object this$bsnIsElevenProof = this.bsnIsElevenProof;
        final Object other$bsnIsElevenProof = other.bsnIsElevenProof;
        if (this$bsnIsElevenProof == null ? other$bsnIsElevenProof != null : !this$bsnIsElevenProof.equals(other$bsnIsElevenProof))
            return false;
        final Object this$nationalityPresent = this.nationalityPresent;
        final Object other$nationalityPresent = other.nationalityPresent;
        if (this$nationalityPresent == null ? other$nationalityPresent != null : !this$nationalityPresent.equals(other$nationalityPresent))
            return false;
        final Object this$placeOfBirthPresent = this.placeOfBirthPresent;
        final Object other$placeOfBirthPresent = other.placeOfBirthPresent;
        if (this$placeOfBirthPresent == null ? other$placeOfBirthPresent != null : !this$placeOfBirthPresent.equals(other$placeOfBirthPresent))
            return false;
        final Object this$genderPresent = this.genderPresent;
        final Object other$genderPresent = other.genderPresent;
        if (this$genderPresent == null ? other$genderPresent != null : !this$genderPresent.equals(other$genderPresent))
            return false;
        final Object this$nameGBAPresent = this.nameGBAPresent;
        final Object other$nameGBAPresent = other.nameGBAPresent;
        if (this$nameGBAPresent == null ? other$nameGBAPresent != null : !this$nameGBAPresent.equals(other$nameGBAPresent))
            return false;
        final Object this$firstNameGBAExists = this.firstNameGBAExists;
        final Object other$firstNameGBAExists = other.firstNameGBAExists;
        if (this$firstNameGBAExists == null ? other$firstNameGBAExists != null : !this$firstNameGBAExists.equals(other$firstNameGBAExists))
            return false;
        final Object this$firstNameICAOPresent = this.firstNameICAOPresent;
        final Object other$firstNameICAOPresent = other.firstNameICAOPresent;
        if (this$firstNameICAOPresent == null ? other$firstNameICAOPresent != null : !this$firstNameICAOPresent.equals(other$firstNameICAOPresent))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Seeds with the superclass hash so its state also affects the result. Each flag then
        // multiplies the running value by 59 and adds its own hash, or 43 for null. From a seed h,
        // a true bsnPresent (Boolean hash 1231) gives h*59+1231, while a null one gives h*59+43.
        // Overflow wraps silently. Reordering these steps changes the number but keeps it
        // consistent with equals, provided the same fields stay in both methods.
        int result = super.hashCode();
        final Object $bsnPresent = this.bsnPresent;
        result = result * 59 + ($bsnPresent == null ? 43 : $bsnPresent.hashCode());
        final Object $bsnIsElevenProof = this.bsnIsElevenProof;
        result = result * 59 + ($bsnIsElevenProof == null ? 43 : $bsnIsElevenProof.hashCode());
        final Object $nationalityPresent = this.nationalityPresent;
        result = result * 59 + ($nationalityPresent == null ? 43 : $nationalityPresent.hashCode());
        final Object $placeOfBirthPresent = this.placeOfBirthPresent;
        result = result * 59 + ($placeOfBirthPresent == null ? 43 : $placeOfBirthPresent.hashCode());
        final Object $genderPresent = this.genderPresent;
        result = result * 59 + ($genderPresent == null ? 43 : $genderPresent.hashCode());
        final Object $nameGBAPresent = this.nameGBAPresent;
        result = result * 59 + ($nameGBAPresent == null ? 43 : $nameGBAPresent.hashCode());
        final Object $firstNameGBAExists = this.firstNameGBAExists;
        result = result * 59 + ($firstNameGBAExists == null ? 43 : $firstNameGBAExists.hashCode());
        final Object $firstNameICAOPresent = this.firstNameICAOPresent;
        result = result * 59 + ($firstNameICAOPresent == null ? 43 : $firstNameICAOPresent.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the flags in the same order that equals and hashCode use, and a null flag prints
        // as the word null. No superclass state is included.
        return "EDLDG11(bsnPresent=" + this.bsnPresent + ", bsnIsElevenProof=" + this.bsnIsElevenProof + ", nationalityPresent=" + this.nationalityPresent + ", placeOfBirthPresent=" + this.placeOfBirthPresent + ", genderPresent=" + this.genderPresent + ", nameGBAPresent=" + this.nameGBAPresent + ", firstNameGBAExists=" + this.firstNameGBAExists + ", firstNameICAOPresent=" + this.firstNameICAOPresent + ")";
    }
}
