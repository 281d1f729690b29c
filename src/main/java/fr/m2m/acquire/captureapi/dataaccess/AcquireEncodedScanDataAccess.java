/*
 * Gives the encoder position of each trigger, shifted by the acquisition's column and line
 * offsets, with a skew fixed once from the transducer orientation of salvo 0. One position object
 * is cached and refilled only when a different trigger is asked for.
 */
package fr.m2m.acquire.captureapi.dataaccess;

import fr.m2m.acquire.captureapi.AcquireAcquisition;
import fr.m2m.capture.review.data.scan.IEncodedPositionData;
import fr.m2m.capture.review.dataAccess.IEncodedScanDataAccess;
import fr.m2m.capture.review.transducer.ITransducer;

import java.io.IOException;
import java.util.Set;

public class AcquireEncodedScanDataAccess implements IEncodedScanDataAccess {

	public AcquireAcquisition acquisition;

	public EncodedPositionData positionData;

	public double offsetScanning;

	public double offsetIncrement;

	public final double skewFromSetup;

	public AcquireEncodedScanDataAccess(AcquireAcquisition acquisition) {
		this.acquisition = acquisition;
		offsetScanning = acquisition.getAcquireModel().getAcquisition().getOffsetColonne();
		offsetIncrement = acquisition.getAcquireModel().getAcquisition().getOffsetLigne();

		// Only salvo 0's transducer is used, so every trigger gets the same skew.
		ITransducer transducer = acquisition.getTransducerFromSalvo(acquisition.getAcquireModel().getRafales(0));
		skewFromSetup = acquisition.getScan().getTransducerOrientation(transducer);
	}

	@Override
	public Set<Integer> getTriggerIds() {
		return acquisition.getTriggerIds();
	}

	@Override
	public IEncodedPositionData getEncodedPosition(int triggerId) throws IOException {
		if (positionData == null) {
			positionData = new EncodedPositionData();
		}
		// triggerId starts at -1, so the first request always reads the encoder.
		if (positionData.triggerId != triggerId) {
			positionData.posCoder = acquisition.getAcquireFileDataAccess().getCoderPos(triggerId, null);
			positionData.triggerId = triggerId;
		}
		return positionData;
	}

	private class EncodedPositionData implements IEncodedPositionData {

		private double[] posCoder;

		private int triggerId = -1;

		@Override
		public double getMainAxisCoord() {
			// Offsets are read from the outer fields at each call, e.g. encoder 12.5 plus offset
			// 3.0 gives 15.5.
			return posCoder[0] + offsetScanning;
		}

		@Override
		public double getSecondAxisCoord() {
			// With a single encoder value the second axis is 0, without the line offset added.
			return (posCoder.length > 1) ? posCoder[1] + offsetIncrement : 0;
		}

		@Override
		public double getSkew() {
			return skewFromSetup;
		}

	}

}
