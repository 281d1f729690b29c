/*
 * Writes a setup file and a two-trigger data file in the layout AcquireFileDataAccess reads, and
 * opens them as an AcquireAcquisition. The tests check what each data access derives: the depth
 * range and profile points, offset coder positions, trigger times, and scaled, timed peaks. The
 * last two tests cover the single list each access refills per trigger and what happens after a
 * failed read of a truncated file.
 */
package fr.m2m.acquire.captureapi.dataaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.m2m.acquire.captureapi.AcquireAcquisition;
import fr.m2m.capture.review.data.scan.IEncodedPositionData;
import fr.m2m.capture.review.data.standard.ISampleData;
import fr.m2m.capture.review.data.tfm.IDepthData;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The acquisition data accesses, through an acquisition of two triggers opened on files written here.
 */
class AcquisitionDataAccessTest {

  /**
   * Coder positions per trigger, main axis then second axis; open(1) writes only the first of each
   * pair.
   */
  private static final double[][] CODERS = {{1.5, 2.5}, {11.5, 12.5}};

  /**
   * Each trigger's profile as (horizontal, depth) pairs: 4 floats, the 16-byte profile block.
   */
  private static final float[][] PROFILES = {{0, 3, 0.5f, 4.25f}, {1, 6, 1.5f, 7.5f}};

  /**
   * Each trigger's three shots as (amplitude, time) pairs written as shorts, 12 bytes per trigger;
   * the (short) cast keeps the low 16 bits of 0xFFFF and 0xFFFE.
   */
  private static final int[][] PEAKS = {{32767, 4, 0, 0xFFFF, -32767, 0xFFFE}, {0, 6, 32767, 8, -32767, 10}};

  @TempDir
  Path dir;

  /**
   * Writes the setup file and a data file of two triggers, each a profile of two points on image 0
   * and three shots on gate 0, and opens them.
   */
  private AcquireAcquisition open(int coderAxisCount) throws IOException {
    // The assertions derive from these values: offsets 10 and -5, dynamic amplitude 7, digitStart
    // 2, digitStep 0.5, orientation 90, and a depth zone of 1 to 40.
    Path setup = Files.write(dir.resolve("setup.properties"), ("acquisition.offsetColonne=10\n"
        + "acquisition.offsetLigne=-5\ncontrole.dynamicAmplitude=7\nrafales=1\nrafale.0.shotCount=3\n"
        + "rafale.0.digitStart=2\nrafale.0.digitStep=0.5\nrafale.0.transducerOrientation=90\n"
        + "rafale.0.atfm.zoneWidthPt=2\nrafale.0.atfm.zoneMinY=1\nrafale.0.atfm.zoneMaxY=40\n")
        .getBytes(StandardCharsets.UTF_8));
    // 500 bytes is room enough: the two-axis file takes 16 header + 96 block + 2 × 44 trigger
    // bytes = 200.
    ByteBuffer data = ByteBuffer.allocate(500).order(ByteOrder.LITTLE_ENDIAN);
    // frameSize 28 is the 16-byte profile plus 3 shots × 4 bytes of peaks; 4 blocks follow.
    data.putInt(2).putInt(coderAxisCount).putInt(28).putInt(4);
    data.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(16);
    for (int shot = 0; shot < 3; shot++) {
      // One peak gate block per shot: kind 1, salvo 0, index = shot, gate 0, at addresses 16, 20
      // and 24, 4 bytes each.
      data.putInt(1).putInt(0).putInt(shot).putInt(0).putInt(16 + 4 * shot).putInt(4);
    }
    for (int trigger = 0; trigger < 2; trigger++) {
      for (int axis = 0; axis < coderAxisCount; axis++) {
        data.putDouble(CODERS[trigger][axis]);
      }
      for (float value : PROFILES[trigger]) {
        data.putFloat(value);
      }
      for (int value : PEAKS[trigger]) {
        data.putShort((short) value);
      }
    }
    // Only the written bytes go to the file, so its length is exactly the layout's, which the
    // truncation test counts on.
    Path file = Files.write(dir.resolve("data.acq"), Arrays.copyOf(data.array(), data.position()));
    return new AcquireAcquisition(setup.toString(), file.toString());
  }

  private static List<Float> points(List<IDepthData> points) {
    List<Float> list = new ArrayList<>();
    for (IDepthData point : points) {
      list.add(point.getHorizontalCoord());
      list.add(point.getDepth());
    }
    return list;
  }

  private static List<Float> peaks(List<ISampleData> peaks) {
    List<Float> list = new ArrayList<>();
    for (ISampleData peak : peaks) {
      list.add(peak.getValue());
      list.add(peak.getTime());
    }
    return list;
  }

  @Test
  void profileEchoServesTheDepthRangeAndEachTriggersPoints() throws IOException {
    AcquireAtfmProfileEchoDataAccess profileEcho = new AcquireAtfmProfileEchoDataAccess(open(2), 0, 0);

    assertEquals(1, profileEcho.getMinDepth());
    assertEquals(40, profileEcho.getMaxDepth());
    assertEquals(Arrays.asList(0, 1), new ArrayList<>(profileEcho.getTriggerIds()));
    assertEquals(Arrays.asList(0f, 3f, 0.5f, 4.25f), points(profileEcho.getProfileEcho(0)));
    assertEquals(Arrays.asList(1f, 6f, 1.5f, 7.5f), points(profileEcho.getProfileEcho(1)));
  }

  @Test
  void encodedScanAddsTheSetupOffsetsAndGivesTheSetupSkew() throws IOException {
    AcquireEncodedScanDataAccess encodedScan = new AcquireEncodedScanDataAccess(open(2));

    IEncodedPositionData position = encodedScan.getEncodedPosition(1);
    // Trigger 1: 11.5 + offsetColonne 10 = 21.5 and 12.5 + offsetLigne -5 = 7.5; the skew is the
    // rafale's transducer orientation, 90.
    assertEquals(21.5, position.getMainAxisCoord());
    assertEquals(7.5, position.getSecondAxisCoord());
    assertEquals(90, position.getSkew());
  }

  @Test
  void timedScanGivesEachTriggersTime() throws IOException {
    AcquireTimeScanDataAccess timeScan = new AcquireTimeScanDataAccess(open(2));

    // The time is the first coder position as stored, with no setup offset.
    assertEquals(1.5, timeScan.getTimedPosition(0).getTime());
    assertEquals(11.5, timeScan.getTimedPosition(1).getTime());
  }

  @Test
  void peaksAreScaledByTheDynamicAmplitudeAndTimedFromTheDigitization() throws IOException {
    PeakDataAccess peaks = new PeakDataAccess(open(2), 0, 0);

    // Dynamic amplitude 7 gives a range of ±2^7 = ±128.
    assertEquals(-128, peaks.getMinSignalValue());
    assertEquals(128, peaks.getMaxSignalValue());
    assertEquals(3, peaks.getShotCount());
    // Trigger 1: amplitudes 0, 32767 and -32767 scale to 0, 128 and -128, and raw times 6, 8 and
    // 10 become 2 + raw × 0.5 = 5, 6 and 7.
    assertEquals(Arrays.asList(0f, 5f, 128f, 6f, -128f, 7f), peaks(peaks.getPeaks(1)));
  }

  @Test
  void aSingleAxisCoderGivesZeroOnTheSecondAxis() throws IOException {
    IEncodedPositionData position = new AcquireEncodedScanDataAccess(open(1)).getEncodedPosition(0);

    // 1.5 + 10 = 11.5; with no second coder axis the second coordinate is 0, without the -5
    // offset.
    assertEquals(11.5, position.getMainAxisCoord());
    assertEquals(0, position.getSecondAxisCoord());
  }

  @Test
  void peakTimeFfffIsInfinityAndFffeIsNaN() throws IOException {
    List<ISampleData> peaks = new PeakDataAccess(open(2), 0, 0).getPeaks(0);

    assertEquals(Float.POSITIVE_INFINITY, peaks.get(1).getTime());
    assertEquals(Float.NaN, peaks.get(2).getTime());
  }

  @Test
  void theSharedListsHoldTheLastTriggerAsked() throws IOException {
    AcquireAcquisition acquisition = open(2);
    AcquireAtfmProfileEchoDataAccess profileEcho = new AcquireAtfmProfileEchoDataAccess(acquisition, 0, 0);
    PeakDataAccess peakDataAccess = new PeakDataAccess(acquisition, 0, 0);

    List<IDepthData> points = profileEcho.getProfileEcho(0);
    List<ISampleData> peaks = peakDataAccess.getPeaks(0);
    // Each access returns one list refilled per request, so the lists taken for trigger 0 now hold
    // trigger 1.
    assertSame(points, profileEcho.getProfileEcho(1));
    assertSame(peaks, peakDataAccess.getPeaks(1));
    assertEquals(Arrays.asList(1f, 6f, 1.5f, 7.5f), points(points));
    assertEquals(Arrays.asList(0f, 5f, 128f, 6f, -128f, 7f), peaks(peaks));
  }

  @Test
  void aTriggerWhoseReadFailedIsReadAgainWhenAskedAgain() throws IOException {
    // Called only to write the two files; its acquisition is not used.
    open(2);
    // The data file loses the end of trigger 1, from its second coder position on, as an
    // interrupted acquisition leaves it.
    Path file = dir.resolve("data.acq");
    // 164 = 112 bytes of header and blocks + 44 of trigger 0 + 8 for trigger 1's first coder
    // position.
    Files.write(file, Arrays.copyOf(Files.readAllBytes(file), 164));
    AcquireAcquisition acquisition = new AcquireAcquisition(dir.resolve("setup.properties").toString(), file.toString());
    AcquireAtfmProfileEchoDataAccess profileEcho = new AcquireAtfmProfileEchoDataAccess(acquisition, 0, 0);
    AcquireEncodedScanDataAccess encodedScan = new AcquireEncodedScanDataAccess(acquisition);
    AcquireTimeScanDataAccess timeScan = new AcquireTimeScanDataAccess(acquisition);
    PeakDataAccess peaks = new PeakDataAccess(acquisition, 0, 0);
    // Trigger 0 is read first, so every access holds data from a successful read before trigger 1
    // fails.
    profileEcho.getProfileEcho(0);
    encodedScan.getEncodedPosition(0);
    timeScan.getTimedPosition(0);
    peaks.getPeaks(0);
    // The second pass checks that a repeated request fails again instead of returning trigger 0's
    // data.
    for (int attempt = 0; attempt < 2; attempt++) {
      assertThrows(RuntimeException.class, () -> profileEcho.getProfileEcho(1));
      assertThrows(RuntimeException.class, () -> encodedScan.getEncodedPosition(1));
      assertThrows(RuntimeException.class, () -> timeScan.getTimedPosition(1));
      assertThrows(RuntimeException.class, () -> peaks.getPeaks(1));
    }
  }
}
