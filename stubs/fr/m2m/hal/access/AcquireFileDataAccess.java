// Stand-in for the acquisition layer's file access, native in the real product: it reads the plain file below.
package fr.m2m.hal.access;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one acquisition data file, of this form:
 *
 * <pre>
 * all numbers little-endian
 * int triggerCount, int coderAxisCount, int frameSize, int blockCount
 * blockCount x { int kind (0 profile echo, 1 peak gate), int salvoId, int index, int id, int address, int size }
 *     (profile echo: index, id = imageId; peak gate: index = shot, id = gateId)
 * triggerCount x { coderAxisCount x double coder position, frameSize bytes of frame data }
 * </pre>
 *
 * A block's address and size are in bytes within a trigger's frame. Frame data is copied as it
 * stands into buffers of the native order, which is little-endian on x86 and ARM.
 */
public class AcquireFileDataAccess {

  private static final int PROFILE_ECHO = 0;

  private static final int PEAK_GATE = 1;

  private static final String[] KIND_NAMES = {"profile echo", "peak gate"};

  private final ByteBuffer file;

  private final int triggerCount;

  private final int coderAxisCount;

  private final int frameSize;

  private final int firstTrigger;

  private final Map<List<Integer>, int[]> blocks = new HashMap<>();

  public AcquireFileDataAccess(String path) throws IOException {
    file = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
    triggerCount = file.getInt();
    coderAxisCount = file.getInt();
    frameSize = file.getInt();
    int blockCount = file.getInt();
    for (int block = 0; block < blockCount; block++) {
      List<Integer> key = Arrays.asList(file.getInt(), file.getInt(), file.getInt(), file.getInt());
      blocks.put(key, new int[] {file.getInt(), file.getInt()});
    }
    firstTrigger = file.position();
  }

  public static ByteBuffer allocateBufferNative(int size) {
    return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
  }

  public int getTriggerCount() {
    return triggerCount;
  }

  public int getProfileEchoDataAddress(int salvoId, int index, int imageId) {
    return block(PROFILE_ECHO, salvoId, index, imageId)[0];
  }

  public int getProfileEchoDataSize(int salvoId, int index, int imageId) {
    return block(PROFILE_ECHO, salvoId, index, imageId)[1];
  }

  public int getPeakGateDataAddress(int salvoId, int index, int gateId) {
    return block(PEAK_GATE, salvoId, index, gateId)[0];
  }

  public int getPeakGateDataSize(int salvoId, int index, int gateId) {
    return block(PEAK_GATE, salvoId, index, gateId)[1];
  }

  /**
   * Copies size bytes of the trigger's frame, from address, into buffer from its position.
   */
  public void readData(int triggerId, ByteBuffer buffer, int address, int size) {
    int start = triggerStart(triggerId) + coderAxisCount * Double.BYTES;
    ByteBuffer frame = file.duplicate();
    frame.limit(start + frameSize).position(start);
    frame = frame.slice();
    frame.position(address);
    frame.limit(address + size);
    buffer.put(frame);
  }

  /**
   * Copies peak data as readData does.
   */
  public void readAD(int triggerId, ByteBuffer buffer, int address, int size) {
    readData(triggerId, buffer, address, size);
  }

  /**
   * Gives the trigger's coder positions, into pos when it is given, else into a new array.
   */
  public double[] getCoderPos(int triggerId, double[] pos) {
    if (pos == null) {
      pos = new double[coderAxisCount];
    }
    int start = triggerStart(triggerId);
    for (int axis = 0; axis < coderAxisCount; axis++) {
      pos[axis] = file.getDouble(start + axis * Double.BYTES);
    }
    return pos;
  }

  private int triggerStart(int triggerId) {
    return firstTrigger + triggerId * (coderAxisCount * Double.BYTES + frameSize);
  }

  private int[] block(int kind, int salvoId, int index, int id) {
    int[] block = blocks.get(Arrays.asList(kind, salvoId, index, id));
    if (block == null) {
      throw new IllegalArgumentException("The data file has no " + KIND_NAMES[kind] + " block for salvo "
          + salvoId + ", index " + index + ", id " + id);
    }
    return block;
  }
}
