// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.dataAccess;

import fr.m2m.capture.review.data.standard.ISampleData;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Gives the gate peaks of each trigger, one per shot.
 */
public interface IStandardPeakDataAccess {

  float getMinSignalValue();

  float getMaxSignalValue();

  float getRefSignalValue();

  int getShotCount();

  Set<Integer> getTriggerIds();

  List<ISampleData> getPeaks(int triggerId) throws IOException;
}
