// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.dataAccess;

import fr.m2m.capture.review.data.scan.IEncodedPositionData;

import java.io.IOException;
import java.util.Set;

/**
 * Gives the encoded scan position of each trigger.
 */
public interface IEncodedScanDataAccess {

  Set<Integer> getTriggerIds();

  IEncodedPositionData getEncodedPosition(int triggerId) throws IOException;
}
