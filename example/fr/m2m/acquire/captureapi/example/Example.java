/*
 * Opens the acquisition named by a setup path and a data path and builds the four data accesses
 * over it. It prints the depth and signal ranges, then, for each trigger, its time, encoded
 * position, gate peaks and profile points.
 */
package fr.m2m.acquire.captureapi.example;

import fr.m2m.acquire.captureapi.AcquireAcquisition;
import fr.m2m.acquire.captureapi.dataaccess.AcquireAtfmProfileEchoDataAccess;
import fr.m2m.acquire.captureapi.dataaccess.AcquireEncodedScanDataAccess;
import fr.m2m.acquire.captureapi.dataaccess.AcquireTimeScanDataAccess;
import fr.m2m.acquire.captureapi.dataaccess.PeakDataAccess;
import fr.m2m.capture.review.data.scan.IEncodedPositionData;
import fr.m2m.capture.review.data.standard.ISampleData;
import fr.m2m.capture.review.data.tfm.IDepthData;

import java.io.IOException;

/**
 * Opens an acquisition and prints what its data accesses serve for salvo 0, gate 0 and image 0.
 */
public class Example {

  public static void main(String[] args) throws IOException {
    // args[0] is the setup file and args[1] the data file; with fewer than two arguments this
    // throws ArrayIndexOutOfBoundsException before any file is read.
    AcquireAcquisition acquisition = new AcquireAcquisition(args[0], args[1]);
    AcquireAtfmProfileEchoDataAccess profileEcho = new AcquireAtfmProfileEchoDataAccess(acquisition, 0, 0);
    AcquireEncodedScanDataAccess encodedScan = new AcquireEncodedScanDataAccess(acquisition);
    AcquireTimeScanDataAccess timeScan = new AcquireTimeScanDataAccess(acquisition);
    PeakDataAccess peaks = new PeakDataAccess(acquisition, 0, 0);

    System.out.println("depth: " + profileEcho.getMinDepth() + " to " + profileEcho.getMaxDepth());
    System.out.println("signal: " + peaks.getMinSignalValue() + " to " + peaks.getMaxSignalValue()
        + ", shots: " + peaks.getShotCount());
    // Trigger ids run from 0 to the data file's trigger count minus 1, in ascending order.
    for (int triggerId : acquisition.getTriggerIds()) {
      IEncodedPositionData position = encodedScan.getEncodedPosition(triggerId);
      System.out.println("trigger " + triggerId + ": time " + timeScan.getTimedPosition(triggerId).getTime()
          + ", main " + position.getMainAxisCoord() + ", second " + position.getSecondAxisCoord()
          + ", skew " + position.getSkew());
      // getPeaks hands back the same list, refilled for each trigger, so it is printed in full
      // before the next trigger is asked; the profile list below works the same way.
      for (ISampleData peak : peaks.getPeaks(triggerId)) {
        System.out.println("  peak: amplitude " + peak.getValue() + ", time " + peak.getTime());
      }
      for (IDepthData point : profileEcho.getProfileEcho(triggerId)) {
        System.out.println("  point: horizontal " + point.getHorizontalCoord() + ", depth " + point.getDepth());
      }
    }
  }
}
