// Stand-in for the LifeSense Bluetooth SDK (lifesense.ble), written for this project: only the
// members that the app calls.
package lifesense.ble.bean;

/**
 * One weight reading from a scale, in kilograms.
 */
public class WeightData {

    private final double weight;

    public WeightData(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }
}
