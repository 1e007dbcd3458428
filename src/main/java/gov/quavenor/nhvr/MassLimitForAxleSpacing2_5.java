package gov.quavenor.nhvr;

/**
 * Mass limit for a pair of axles with a spacing of 2.5 m.
 */
public class MassLimitForAxleSpacing2_5
{

}
