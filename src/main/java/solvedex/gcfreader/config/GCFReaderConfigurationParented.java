/*
 * Base for configuration parts that need the shared reader configuration, which each keeps as
 * parent.
 */
package solvedex.gcfreader.config;

import solvedex.gcfreader.GCFReaderConfiguration;

public abstract class GCFReaderConfigurationParented {
	protected final GCFReaderConfiguration parent;
	GCFReaderConfigurationParented (GCFReaderConfiguration configuration) { parent = configuration; }
}
