/*
 * Package-private constructors; without an argument the message is "icc profile is invalid".
 */
package icc;

public class InvalidIccProfileException extends IccException {
    InvalidIccProfileException(){
        super("icc profile is invalid");
    }
    InvalidIccProfileException(String s){
        super(s);
    }
}
