/*
 * Loads the setup file once as UTF-8 properties and serves every value by looking up its key and
 * parsing it as a double at each call, so no value is checked until it is read. Rafale views hold
 * only a key prefix, rafale.<index>., and read through the same parser; integer values come from
 * truncating that double.
 */
package fr.m2m.acquire.captureapi.model;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Setup read from a setup file in java.util.Properties form, with keys such as
 * acquisition.offsetColonne, controle.dynamicAmplitude, rafales and rafale.0.atfm.zoneWidthPt.
 */
public class M2kData implements IM2kData, IM2kData.IAcquisition, IM2kData.IControle {

  private final Properties properties = new Properties();

  public M2kData(String path) throws IOException {
    try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
      properties.load(reader);
    }
  }

  @Override
  public int getRafaleCount() {
    return (int) number("rafales");
  }

  @Override
  public IRafale getRafales(int index) {
    // The index is not checked against the rafale count: index 3 gives prefix rafale.3., and its
    // keys fail only when read.
    return new Rafale(this, "rafale." + index + ".");
  }

  @Override
  public IAcquisition getAcquisition() {
    // This one object serves as both the acquisition offsets and the control settings.
    return this;
  }

  @Override
  public IControle getControle() {
    return this;
  }

  @Override
  public double getOffsetColonne() {
    return number("acquisition.offsetColonne");
  }

  @Override
  public double getOffsetLigne() {
    return number("acquisition.offsetLigne");
  }

  @Override
  public int getDynamicAmplitude() {
    return (int) number("controle.dynamicAmplitude");
  }

  /**
   * Throws IllegalArgumentException for an absent key and NumberFormatException for a value that
   * is not a number; trim drops the trailing blanks that Properties.load keeps in a value.
   */
  private double number(String key) {
    String value = properties.getProperty(key);
    if (value == null) {
      throw new IllegalArgumentException("The setup file has no " + key);
    }
    return Double.parseDouble(value.trim());
  }

  /**
   * One rafale's setup and its ATFM zone, read under the rafale's key prefix.
   */
  private static class Rafale implements IRafale, IATFMParam {

    private final M2kData setup;

    private final String prefix;

    public Rafale(M2kData setup, String prefix) {
      this.setup = setup;
      this.prefix = prefix;
    }

    @Override
    public IATFMParam getATFMParam() {
      return this;
    }

    @Override
    public int getShotCount() {
      // The cast truncates toward zero, so 3.9 gives 3, and a value beyond the int range becomes
      // Integer.MAX_VALUE or MIN_VALUE.
      return (int) setup.number(prefix + "shotCount");
    }

    @Override
    public double getDigitStart() {
      return setup.number(prefix + "digitStart");
    }

    @Override
    public double getDigitStep() {
      return setup.number(prefix + "digitStep");
    }

    @Override
    public double getTransducerOrientation() {
      return setup.number(prefix + "transducerOrientation");
    }

    @Override
    public int getZoneWidthPt() {
      return (int) setup.number(prefix + "atfm.zoneWidthPt");
    }

    @Override
    public double getZoneMinY() {
      return setup.number(prefix + "atfm.zoneMinY");
    }

    @Override
    public double getZoneMaxY() {
      return setup.number(prefix + "atfm.zoneMaxY");
    }
  }
}
