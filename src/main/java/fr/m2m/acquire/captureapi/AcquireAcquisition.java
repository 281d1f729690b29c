/*
 * Reads the setup and the data file once, at construction, and from them fixes the trigger ids and
 * one Salvo per rafale, copying each rafale's shot count and digitization start and step. The data
 * accesses reach the raw frames and the setup through the two getters. Transducer and Scan work as
 * a pair: a Transducer keeps its rafale, and Scan casts back to it to read that rafale's
 * orientation from the setup.
 */
package fr.m2m.acquire.captureapi;

import fr.m2m.acquire.captureapi.model.IM2kData;
import fr.m2m.acquire.captureapi.model.M2kData;
import fr.m2m.capture.review.salvo.IDigitization;
import fr.m2m.capture.review.salvo.ISalvo;
import fr.m2m.capture.review.salvo.IShot;
import fr.m2m.capture.review.salvo.ISweep;
import fr.m2m.capture.review.scan.IScan;
import fr.m2m.capture.review.transducer.ITransducer;
import fr.m2m.hal.access.AcquireFileDataAccess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One acquisition, opened from its setup file and its data file, as the data accesses read it.
 */
public class AcquireAcquisition {

  private final IM2kData acquireModel;

  private final AcquireFileDataAccess acquireFileDataAccess;

  /**
   * Insertion order is kept, so getTriggerIds iterates 0, 1, 2 and so on in ascending order.
   */
  private final Set<Integer> triggerIds = new LinkedHashSet<>();

  private final List<ISalvo> salvos = new ArrayList<>();

  /**
   * Throws IOException when either file cannot be read; a setup without the rafales key fails with
   * IllegalArgumentException from the setup reader.
   */
  public AcquireAcquisition(String setupPath, String dataPath) throws IOException {
    acquireModel = new M2kData(setupPath);
    acquireFileDataAccess = new AcquireFileDataAccess(dataPath);
    for (int triggerId = 0; triggerId < acquireFileDataAccess.getTriggerCount(); triggerId++) {
      triggerIds.add(triggerId);
    }
    for (int index = 0; index < acquireModel.getRafaleCount(); index++) {
      // Each Salvo reads shotCount, digitStart and digitStep now, so a rafale missing one of them
      // makes construction fail rather than a later read.
      salvos.add(new Salvo(acquireModel.getRafales(index)));
    }
  }

  public AcquireFileDataAccess getAcquireFileDataAccess() {
    return acquireFileDataAccess;
  }

  public IM2kData getAcquireModel() {
    return acquireModel;
  }

  public Set<Integer> getTriggerIds() {
    return Collections.unmodifiableSet(triggerIds);
  }

  public List<ISalvo> getSalvos() {
    return Collections.unmodifiableList(salvos);
  }

  public ITransducer getTransducerFromSalvo(IM2kData.IRafale rafale) {
    return new Transducer(rafale);
  }

  public IScan getScan() {
    return new Scan();
  }

  /**
   * A rafale as a salvo: a sweep of its shots, and its digitization start and step.
   */
  private static class Salvo implements ISalvo, ISweep, IDigitization {

    /**
     * Shots carry no data; getShots shows only their number, the rafale's shot count.
     */
    private final List<IShot> shots = new ArrayList<>();

    private final double digitStart;

    private final double digitStep;

    public Salvo(IM2kData.IRafale rafale) {
      for (int shot = 0; shot < rafale.getShotCount(); shot++) {
        shots.add(new Shot());
      }
      digitStart = rafale.getDigitStart();
      digitStep = rafale.getDigitStep();
    }

    @Override
    public ISweep getSweep() {
      return this;
    }

    @Override
    public IDigitization getDigitization() {
      return this;
    }

    @Override
    public List<IShot> getShots() {
      return Collections.unmodifiableList(shots);
    }

    @Override
    public double getDigitStart() {
      return digitStart;
    }

    @Override
    public double getDigitStep() {
      return digitStep;
    }
  }

  /**
   * One shot of a salvo.
   */
  private static class Shot implements IShot {
  }

  /**
   * The transducer of a rafale.
   */
  private static class Transducer implements ITransducer {

    private final IM2kData.IRafale rafale;

    public Transducer(IM2kData.IRafale rafale) {
      this.rafale = rafale;
    }
  }

  /**
   * The scan, giving each transducer's orientation from the setup of its rafale.
   */
  private static class Scan implements IScan {

    @Override
    public double getTransducerOrientation(ITransducer transducer) {
      // The cast limits this to transducers made by getTransducerFromSalvo; any other ITransducer
      // throws ClassCastException. The orientation is read from the setup on every call.
      return ((Transducer) transducer).rafale.getTransducerOrientation();
    }
  }
}
