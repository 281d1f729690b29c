/*
 * Reads, for one salvo and gate, the peak sample of every shot of a trigger from the acquisition
 * file and exposes them as a list of values and times. Each shot contributes two 16-bit values, an
 * amplitude and a delay count, copied back to back into one short buffer. Addresses and sizes of
 * all shots are looked up on the first getPeaks call; the samples are read again only when the
 * trigger changes. Amplitudes are scaled to plus or minus two to the power of the control's
 * dynamic amplitude, and times are digitization start plus step times delay count.
 */
package fr.m2m.acquire.captureapi.dataaccess;

import fr.m2m.acquire.captureapi.AcquireAcquisition;
import fr.m2m.capture.review.data.standard.ISampleData;
import fr.m2m.capture.review.dataAccess.IStandardPeakDataAccess;
import fr.m2m.capture.review.salvo.ISalvo;
import fr.m2m.hal.access.AcquireFileDataAccess;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.AbstractList;
import java.util.List;
import java.util.Set;

public class PeakDataAccess implements IStandardPeakDataAccess {

  private final AcquireAcquisition acquisition;

  private final AcquireFileDataAccess dataAccess;

  private final int salvoId;

  private final int gateId;

  private PeakDataList peakDataList;

  private ByteBuffer buffer;

  public PeakDataAccess(AcquireAcquisition acquisition, int salvoId, int gateId) {
    this.acquisition = acquisition;
    this.dataAccess = acquisition.getAcquireFileDataAccess();
    this.salvoId = salvoId;
    this.gateId = gateId;
  }

  @Override
  public float getMinSignalValue() {
    // Bounds are plus or minus 2 to the dynamic amplitude, truncated to int, e.g. 3 gives -8 and
    // 8.
    return (int) -Math.pow(2, acquisition.getAcquireModel().getControle().getDynamicAmplitude());
  }

  @Override
  public float getMaxSignalValue() {
    return (int) Math.pow(2, acquisition.getAcquireModel().getControle().getDynamicAmplitude());
  }

  @Override
  public float getRefSignalValue() {
    return 1;
  }

  @Override
  public int getShotCount() {
    return acquisition.getSalvos().get(salvoId).getSweep().getShots().size();
  }

  @Override
  public Set<Integer> getTriggerIds() {
    return acquisition.getTriggerIds();
  }

  @Override
  public List<ISampleData> getPeaks(int triggerId) throws IOException {
    if (peakDataList == null) {
      ISalvo salvo = acquisition.getSalvos().get(salvoId);

      int peakCount = salvo.getSweep().getShots().size();
      float digitDelay = (float) salvo.getDigitization().getDigitStart();
      float digitStep = (float) salvo.getDigitization().getDigitStep();
      // Scale from raw shorts to signal units, e.g. a maximum of 8 gives 32767 / 8 = 4095.875, so
      // raw 32767 reads back as 8.0.
      float valueRef = Short.MAX_VALUE / getMaxSignalValue();

      peakDataList = new PeakDataList(peakCount, digitDelay, digitStep, valueRef);

      // Address and size are fetched once per shot and reused for every trigger.
      for (int peakIndex = 0; peakIndex < peakDataList.peakCount; ++peakIndex) {
        peakDataList.peakDataAddress[peakIndex] = dataAccess.getPeakGateDataAddress(salvoId, peakIndex, gateId);
        peakDataList.peakDataSize[peakIndex] = dataAccess.getPeakGateDataSize(salvoId, peakIndex, gateId);
      }
    }

    if (triggerId != peakDataList.frameIndex) {
      // No trigger is held until every shot is read, so a failed read is retried on the next call.
      peakDataList.frameIndex = -1;

      // Clearing puts the write position at 0 so the shots are appended in shot order.
      peakDataList.dataBuffer.clear();

      for (int peakIndex = 0; peakIndex < peakDataList.peakCount; ++peakIndex) {
        int size = peakDataList.peakDataSize[peakIndex];
        if (buffer == null || buffer.capacity() < size) {
          // The native read buffer is shared by all shots and grown only when one shot needs more
          // bytes.
          buffer = AcquireFileDataAccess.allocateBufferNative(size);
        }
        buffer.rewind();

        acquisition.getAcquireFileDataAccess().readAD(triggerId, buffer, peakDataList.peakDataAddress[peakIndex], size);

        buffer.position(0);
        // dataBuffer holds two shorts per shot, so put throws BufferOverflowException if the reads
        // deliver more.
        peakDataList.dataBuffer.put(buffer.asShortBuffer());
      }
      peakDataList.frameIndex = triggerId;
    }

    return peakDataList;
  }

  private static class PeakDataList extends AbstractList<ISampleData> {

    /**
     * One shared sample object: get only moves its index, so read a sample before the next get.
     */
    private final PeakData peakData = new PeakData(this);

    private final int peakCount;

    private final float digitDelay;

    private final float digitStep;

    private final float valueRef;

    private final ShortBuffer dataBuffer;

    private final int[] peakDataAddress;

    private final int[] peakDataSize;

    private int frameIndex = -1;

    public PeakDataList(int peakCount, float digitDelay, float digitStep, float valueRef) {
      this.peakCount = peakCount;
      this.digitDelay = digitDelay;
      this.digitStep = digitStep;
      this.valueRef = valueRef;
      // Shot i occupies shorts 2i (amplitude) and 2i+1 (delay count).
      dataBuffer = ShortBuffer.allocate(peakCount * 2);
      peakDataAddress = new int[peakCount];
      peakDataSize = new int[peakCount];
    }

    @Override
    public ISampleData get(int index) {
      peakData.peakIndex = index;
      return peakData;
    }

    @Override
    public int size() {
      return peakCount;
    }
  }

  private static class PeakData implements ISampleData {

    private final PeakDataList peakDataList;

    private int peakIndex = -1;

    public PeakData(PeakDataList peakDataList) {
      this.peakDataList = peakDataList;
    }

    @Override
    public float getValue() {
      return peakDataList.dataBuffer.get(peakIndex * 2) / peakDataList.valueRef;
    }

    @Override
    public float getTime() {
      // Masking reads the stored short as unsigned, so raw -1 becomes 0xFFFF.
      int delayCount = peakDataList.dataBuffer.get(peakIndex * 2 + 1) & 0xFFFF;
      // The two highest codes are reserved: 0xFFFF gives infinity and 0xFFFE gives NaN instead of
      // a time.
      if (delayCount == 0xFFFF) {
        return Float.POSITIVE_INFINITY;
      }
      if (delayCount == 0xFFFE) {
        return Float.NaN;
      }
      // E.g. start 10, step 0.5 and count 4 give 12.
      return peakDataList.digitDelay + peakDataList.digitStep * delayCount;
    }
  }

}
