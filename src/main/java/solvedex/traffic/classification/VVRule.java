/*
 * Tests a single vehicle field against fixed bounds through a VCRuleOperation, and lets a class
 * rule out axle counts early when that field is the axle count.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/**
 * Compares one vehicle field with fixed values; a vehicle without the field does not match.
 */
public class VVRule extends VCRule {
	public final VehicleFieldsEnum field;
	public final VCRuleOperation operation;
	public final double value1;
	public final double value2;

	public VVRule(VehicleFieldsEnum field, double value) {
		// Exact-match rule without a code, so in a grouped class it forms a group of its own.
		this(field, VCRuleOperation.equals, null, value, 0d);
	}

	public VVRule(VehicleFieldsEnum field, VCRuleOperation operation, String code, double value1, double value2) {
		this.field = field;
		this.operation = operation;
		this.value1 = value1;
		this.value2 = value2;
		this.code = code;
	}

	@Override
	public boolean test(VehicleRec vehicle) {
		Number n = field.getNumber(vehicle);
		// A missing field fails the test, so an inverse rule matches such a vehicle.
		if (n == null) return false;
		return operation.test(n.doubleValue(), value1, value2);
	}

	@Override
	public boolean canMatchNumberOfAxles(int naxles) {
		// Rules on other fields never exclude an axle count; an naxles between 2 and 3 rejects 4.
		if (field != VehicleFieldsEnum.naxles) return true;
		return operation.test(naxles, value1, value2);
	}

	@Override
	public boolean usesMass() {
		return field == VehicleFieldsEnum.mass;
	}

	@Override
	public String toString() {
		String values = operation == VCRuleOperation.between ? value1 + ".." + value2 : Double.toString(value1);
		return field.name() + " " + operation.getSymbol() + " " + values;
	}
}
