/*
 * Reads the UHF reader's firmware version and output power one query at a time through a queue of
 * reader tasks, then hands the collected values to a consumer. Each query's success or failure
 * callback stores its result and calls process, which starts the next task, so the queries run
 * strictly one after another. buildSettings appends the final hand-off task and starts the chain.
 * Once any error is recorded, process takes from the tail of the queue and jumps straight to the
 * hand-off task.
 */
package ch.torsatec.mdc.reporting.scanner.driver;

import com.payne.reader.Reader;
import com.payne.reader.base.Consumer;
import com.payne.reader.bean.receive.Failure;
import com.payne.reader.bean.receive.OutputPower;
import com.payne.reader.bean.receive.Version;

import java.util.ArrayDeque;
import java.util.Deque;

public class Orca50UhfSettings {

    /**
     * Remains -1 unless the power query succeeds, so a consumer can tell an unread value from a
     * real level.
     */
    private int outputPower = -1;
    private String firmwareVersion;
    private String error = null;

    private final Deque<Consumer<Reader>> tasks = new ArrayDeque<>();

    private Orca50UhfSettings() {
        tasks.add(receiver -> receiver.getFirmwareVersion( version -> {
            setFirmwareVersion (version, receiver);
        }, failure -> setError (failure, receiver)));

        tasks.add (receiver -> receiver.getOutputPower(p -> {
            setOutputPower (p, receiver);
        }, f -> setError (f, receiver)));
    }

    private void setFirmwareVersion(Version version, Reader reader) {
        this.firmwareVersion = version.getVersion();
        process (reader);
    }

    private void setOutputPower (OutputPower p, Reader reader) {
        // Only the first entry of the returned power array is kept.
        this.outputPower = p.getOutputPower()[0];
        process (reader);
    }

    private void setError (Failure failure, Reader reader) {
        this.error = failure.toString();
        process(reader);
    }

    // on error, skip the remaining queries and run the final task
    private void process (Reader reader) {
        if (tasks.isEmpty()) return;
        // Example: if the firmware query fails, the power task is still queued, but removeLast
        // picks the hand-off task, so the consumer gets settings with outputPower -1 and the error
        // set.
        Consumer<Reader> next = (error != null) ? tasks.removeLast() : tasks.removeFirst();
        try {
            next.accept(reader);
        } catch (Exception e) {
            // An exception thrown while issuing a task is recorded like a failure callback, so the
            // chain still reaches the hand-off task.
            this.error = e.getMessage() != null ? e.getMessage() : e.toString();
            process(reader);
        }
    }

    public int getOutputPower() { return outputPower; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public String getError() { return error; }

    public static void buildSettings (Reader reader, Consumer<Orca50UhfSettings> receiver) {
        Orca50UhfSettings result = new Orca50UhfSettings();
        // Added after the constructor's two queries, so it runs last in normal order and is the
        // tail that error handling jumps to.
        result.tasks.add((Consumer) items -> receiver.accept (result));
        result.process (reader);
    }

    @Override
    public String toString() {

        StringBuilder s = new StringBuilder();
        if (error != null) s.append ("ERROR: " + error + " ");
        s.append("firmwareVersion: ").append(getFirmwareVersion() != null ? getFirmwareVersion() : "NULL");
        s.append(" outputPower: ").append(getOutputPower()) ;
        return s.toString();
    }
}
