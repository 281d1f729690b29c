/*
 * Reads, for one salvo and image, a per-trigger profile stored as floats in the acquisition file
 * and serves it as a list with one entry per zone column, each giving a horizontal coordinate and
 * a depth. The column count and depth range come from the salvo's ATFM zone settings when the
 * object is built. getProfileEcho looks up the data address and size once, then copies a trigger's
 * floats into the list's buffer only when that trigger differs from the last one read.
 */
package fr.m2m.acquire.captureapi.dataaccess;

import fr.m2m.acquire.captureapi.AcquireAcquisition;
import fr.m2m.acquire.captureapi.model.IM2kData;
import fr.m2m.capture.review.data.tfm.IDepthData;
import fr.m2m.capture.review.dataAccess.IAtfmProfileEchoDataAccess;
import fr.m2m.hal.access.AcquireFileDataAccess;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.AbstractList;
import java.util.List;
import java.util.Set;

public class AcquireAtfmProfileEchoDataAccess implements IAtfmProfileEchoDataAccess {

  private final AcquireAcquisition acquisition;

  private final AcquireFileDataAccess dataAccess;

  private final int salvoId;

  private final int imageId;
  
  private final int nbCol;
  
  private final float minDepth;

  private final float maxDepth;

  /**
   * Built on the first getProfileEcho call and kept; it caches the floats of the last trigger
   * read.
   */
  public DepthDataList depthDataList = null;

  /**
   * Native read buffer reused across triggers and reallocated only when a read needs more bytes
   * than its capacity.
   */
  public ByteBuffer buffer;

  public AcquireAtfmProfileEchoDataAccess(AcquireAcquisition acquisition, int salvoId, int imageId) {
    this.acquisition = acquisition;
    this.dataAccess = acquisition.getAcquireFileDataAccess();
    this.salvoId = salvoId;
    this.imageId = imageId;

    IM2kData.IRafale rafale = acquisition.getAcquireModel().getRafales(salvoId);
    nbCol = rafale.getATFMParam().getZoneWidthPt();

    minDepth = (float) rafale.getATFMParam().getZoneMinY();
    maxDepth = (float) rafale.getATFMParam().getZoneMaxY();
  }

  @Override
  public float getMinDepth() {
    return minDepth;
  }

  @Override
  public float getMaxDepth() {
    return maxDepth;
  }

  @Override
  public Set<Integer> getTriggerIds() {
    return acquisition.getTriggerIds();
  }

  @Override
  public List<IDepthData> getProfileEcho(int triggerId) throws IOException {
     if (depthDataList == null) {
       depthDataList = new DepthDataList(nbCol);
       // Address and size are fetched once, with 0 as the second argument, and reused for every
       // trigger of this salvo and image.
       depthDataList.depthDataAddress = dataAccess.getProfileEchoDataAddress(salvoId, 0, imageId);
       depthDataList.depthDataSize = dataAccess.getProfileEchoDataSize(salvoId, 0, imageId);
    }

    // frameIndex starts at -1, so the first request reads from the file; later calls for the same
    // trigger return the cached floats without a read.
    if (triggerId != depthDataList.frameIndex) {
      depthDataList.dataBuffer.clear();

      int size = depthDataList.depthDataSize;
      if (buffer == null || buffer.capacity() < size) {
        buffer = AcquireFileDataAccess.allocateBufferNative(size);
      }
      buffer.rewind();

      acquisition.getAcquireFileDataAccess().readData(triggerId, buffer, depthDataList.depthDataAddress, size);

      // Position 0 makes the float view start at the first byte read.
      buffer.position(0);
      depthDataList.dataBuffer.put(buffer.asFloatBuffer());
      depthDataList.frameIndex = triggerId;
    }

    return depthDataList;
  }

  private static class DepthDataList extends AbstractList<IDepthData> {

    /**
     * One shared entry: get only moves its index, so read an entry's values before calling get
     * again.
     */
    private final DepthData depthData = new DepthData(this);

    private final FloatBuffer dataBuffer;

    private final int nbCol;

    private int frameIndex = -1;

    private int depthDataAddress;

    private int depthDataSize;

    public DepthDataList(int nbCol) {
      this.nbCol = nbCol;
      dataBuffer = FloatBuffer.allocate(nbCol * 8);
    }

    @Override
    public IDepthData get(int index) {
      depthData.depthIndex = index;
      return depthData;
    }

    @Override
    public int size() {
      return nbCol;
    }
  }

  private static class DepthData implements IDepthData {

    private final DepthDataList depthDataList;

    private int depthIndex = -1;

    public DepthData(DepthDataList depthDataList) {
      this.depthDataList = depthDataList;
    }

    @Override
    public float getDepth() {
      // Column i is stored as the pair at floats 2i and 2i+1, horizontal first and depth second;
      // column 3 reads floats 6 and 7.
      return depthDataList.dataBuffer.get(2 * depthIndex + 1);
    }

    @Override
    public float getHorizontalCoord() {
      return depthDataList.dataBuffer.get(2 * depthIndex);
    }
  }
}
