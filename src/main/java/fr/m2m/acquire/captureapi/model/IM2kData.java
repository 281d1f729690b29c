package fr.m2m.acquire.captureapi.model;

/**
 * Setup of one acquisition: its rafales (salvos), its acquisition offsets and its control settings.
 */
public interface IM2kData {

  int getRafaleCount();

  /**
   * index runs from 0 to getRafaleCount() - 1.
   */
  IRafale getRafales(int index);

  IAcquisition getAcquisition();

  IControle getControle();

  /**
   * Setup of one rafale: its shots, digitization, transducer orientation and ATFM zone.
   */
  interface IRafale {

    IATFMParam getATFMParam();

    int getShotCount();

    double getDigitStart();

    double getDigitStep();

    double getTransducerOrientation();
  }

  /**
   * ATFM zone of a rafale: its width in points and its depth range.
   */
  interface IATFMParam {

    int getZoneWidthPt();

    /**
     * The tests read zoneMinY and zoneMaxY back as the profile echo's min and max depth, 1 and 40.
     */
    double getZoneMinY();

    double getZoneMaxY();
  }

  /**
   * Offsets added to the coder positions on the scanning (column) and increment (line) axes.
   */
  interface IAcquisition {

    double getOffsetColonne();

    double getOffsetLigne();
  }

  /**
   * Control settings: the dynamic amplitude, as a power of 2.
   */
  interface IControle {

    /**
     * With 7, the full-scale amplitude 32767 comes out as 128 = 2^7 in the peak tests.
     */
    int getDynamicAmplitude();
  }
}
