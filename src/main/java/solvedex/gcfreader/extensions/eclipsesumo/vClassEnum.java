/*
 * Vehicle classes that vType writes into XML by constant name, so renaming a constant changes the
 * text produced.
 */
package solvedex.gcfreader.extensions.eclipsesumo;

public enum  vClassEnum
{
	ignoring,

	emergency,
	authority,
	army,
	vip,

        pedestrian,

        passenger,

        hov,
        taxi,

        // bus
        bus,
        coach,


        delivery,
        truck,
        trailer,

        // motorcycle
        motorcycle,
        moped,


        bicycle,

        evehicle,

        tram,
        rail_urban,
        rail,
        rail_electric,
        rail_fast,

        ship,
        custom1,
        custom2;

}
