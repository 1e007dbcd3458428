package solvedex.traffic.formats;

/** Well-known classification systems. */
public enum WKClassificationSystemName {
	_austroads94, _austroads94x, _austroads2023, _austroads4bin, _fhwaschemef, _fhwamicro2022_tc, _fhwamicro2022_primary,
	_us_tpf_5_192, _cartruck, _5kph, _5mph;
}
