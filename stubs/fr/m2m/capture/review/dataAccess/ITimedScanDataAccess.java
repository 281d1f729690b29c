// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.dataAccess;

import fr.m2m.capture.review.data.scan.ITimedPositionData;

import java.io.IOException;
import java.util.Set;

/**
 * Gives the time of each trigger of a timed scan.
 */
public interface ITimedScanDataAccess {

  Set<Integer> getTriggerIds();

  ITimedPositionData getTimedPosition(int triggerIndex) throws IOException;
}
