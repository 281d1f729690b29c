/*
 * Gives the time of each trigger, read through the encoder-position call of the acquisition file,
 * caching one value object that is refilled only when another trigger is requested.
 */
package fr.m2m.acquire.captureapi.dataaccess;

import fr.m2m.acquire.captureapi.AcquireAcquisition;
import fr.m2m.capture.review.data.scan.ITimedPositionData;
import fr.m2m.capture.review.dataAccess.ITimedScanDataAccess;

import java.io.IOException;
import java.util.Set;

public class AcquireTimeScanDataAccess implements ITimedScanDataAccess {

  public AcquireAcquisition acquisition;

  public TimedPositionData positionData;

  public AcquireTimeScanDataAccess(AcquireAcquisition acquisition) {
    this.acquisition = acquisition;
  }

  @Override
  public Set<Integer> getTriggerIds() {
    return acquisition.getTriggerIds();
  }

  @Override
  public ITimedPositionData getTimedPosition(int triggerIndex) throws IOException {
    if (positionData == null) {
      positionData = new TimedPositionData();
    }
    // For the same trigger the cached array is returned without a new read.
    if (positionData.triggerId != triggerIndex) {
      positionData.time = acquisition.getAcquireFileDataAccess().getCoderPos(triggerIndex, null);
      positionData.triggerId = triggerIndex;
    }
    return positionData;
  }

  private class TimedPositionData implements ITimedPositionData {

    private double[] time;

    private int triggerId;

    public TimedPositionData() {
      // MAX_VALUE marks that no trigger has been read yet.
      triggerId = Integer.MAX_VALUE;
    }

    @Override
    public double getTime() {
      // NaN when the read gave no array; otherwise the first element is taken as the time.
      if (time == null) {
        return Double.NaN;
      } else {
        return time[0];
      }
    }

  }

}
