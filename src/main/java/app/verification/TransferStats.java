/*
 * Accumulates traffic statistics over the APDU events passed to record: the number of exchanges,
 * total and largest command and response sizes, and the time since construction. toSummary freezes
 * these into a ReadResult together with the ReadState set through setInterruptCheck, and each
 * mutator returns this so calls can be chained.
 */
package app.verification;

import net.sf.scuba.smartcards.APDUEvent;
import org.jmrtd.WrappedAPDUEvent;

class TransferStats {

    private ReadState interruptCheck;

    /**
     * Wall-clock start in milliseconds, taken at construction, so the duration in toSummary spans
     * the object's whole life up to that call.
     */
    private long start = System.currentTimeMillis();

    private long commandAmount = 0L;

    private long responseAmount = 0L;

    private int count = 0;

    private int maxCommandLengt = 0;

    private int maxResponseLength = 0;

    public TransferStats() {}

    public TransferStats setInterruptCheck(ReadState interruptCheck) {
        this.interruptCheck = interruptCheck;
        return this;
    }

    public TransferStats record(APDUEvent commandApdu) {
        if (commandApdu == null) {
            return this;
        }
        // Null commands and instances of WrappedAPDUEvent are ignored, adding nothing to count or the byte
        // totals.
        if (commandApdu instanceof WrappedAPDUEvent) {
            return this;
        }
        ++count;
        // Counts the whole encoded command APDU, header included, not just its data field.
        int commandData = commandApdu.getCommandAPDU().getBytes().length;
        commandAmount += commandData;
        if (commandData > maxCommandLengt) {
            maxCommandLengt = commandData;
        }
        // Counts the whole response including its two status bytes, so a reply with 10 data bytes
        // adds 12.
        int responseData = commandApdu.getResponseAPDU().getBytes().length;
        responseAmount += responseData;
        if (responseData > maxResponseLength) {
            maxResponseLength = responseData;
        }
        return this;
    }

    public ReadResult toSummary() {
        long duration = System.currentTimeMillis() - start;
        return new ReadResult(
                duration,
                commandAmount,
                responseAmount,
                count,
                maxCommandLengt,
                maxResponseLength,
                interruptCheck);
    }


}
