/*
 * Defines the settings of the upload plugin, one enum constant per setting, and moves them between
 * the plugin's property list and a ServerConnectionDetails object. asPluginProjectProperty builds
 * a property with its key, title, details and, for some constants, a default value. getOptions
 * supplies the choices for a combo. setFromFileManager copies the entered value back into the
 * shared ServerConnectionDetails, and returns false when a required value is absent. The
 * cloudserverurl and datasourceid constants depend on other settings. The first reads
 * result.cloudservertype, so that field must already be filled. The second looks for a
 * cloudservertype entry among the current properties.
 */
package solvedex.filemanager.plugins.tsuplink;

import solvedex.domod.SimpleIdDesc;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.filemanager.plugins.tsuplink.ServerConnectionDetails.SendParentDir;
import solvedex.filemanager.plugins.tsuplink.ServerConnectionDetails.StationIDFormat;
import solvedex.gcfreader.SOLVEDEXCredentialsManager;
import solvedex.security.GCCredentials;
import solvedex.traffic.formats.IdDesc;

import java.util.Collection;

/**
 * Each constant's id is its name(), and properties are matched to constants by comparing their id
 * with that name.
 */
public enum UplinkPropertyID implements IdDesc {

	/**
	 * The three-argument constructor sets hasOptions to true, so the choices come from getOptions;
	 * the default is trafficserver.
	 */
	cloudservertype(true, "Cloud server type", "Choose the type of cloud service you are sending files to") {
		@Override
		protected PluginProjectProperty asPluginProjectProperty(final GCFileManagerPluginContext fileManager) {
			final PluginProjectProperty result = super.asPluginProjectProperty(fileManager);
			result.value = CloudServerType.trafficserver;
			return result;
		}

		@Override
		protected Object[] getOptions(final GCFileManagerPluginContext fileManager, final Collection<? extends IdDesc> currentProps) {
			return CloudServerType.values();
		}

		@Override
        public boolean setFromFileManager(final GCFileManagerPluginContext fileManager, final Iterable<PluginProjectProperty> props,
                final ServerConnectionDetails result) {
    		try {
    			// The current name is passed as the default, so a missing or empty property leaves
    			// the type unchanged; text that is not a constant name makes valueOf throw, and
    			// the catch keeps the old value.
    			result.cloudservertype = CloudServerType.valueOf(getString(props, result.cloudservertype.name()));
    		} catch (Exception e) {
    			// keep the current value
    		}
	        return true;
	    }
	},
	/**
	 * The two-argument constructor sets hasOptions to false, so this setting has no options.
	 */
	cloudserverurl("Cloud server URL", "Path to the cloud service") {
		@Override
        public boolean setFromFileManager(final GCFileManagerPluginContext fileManager, final Iterable<PluginProjectProperty> props,
                final ServerConnectionDetails result) {
	        // The default is null, so a missing or empty property clears any previous URL instead
	        // of keeping it.
	        result.cloudserverurl = getString(props, null);

    		// Whether a URL is needed depends on the already-set cloud server type; returning
    		// false marks the connection details as incomplete.
    		if (result.cloudservertype.isRequired(this) && result.cloudserverurl == null) {
    			return false;
    		}

	        return true;
	    }
	},
	/**
	 * Two detail strings are passed through the varargs constructor, and both end up in the
	 * property's details.
	 */
	datasourceid(true, "Target ID", "Identifier of a target datasource (trafficserver) or supply chain (relay) to upload files into.", "(Note: Add new relay supply chains on System Settings -> My Account)") {
		@Override
		protected PluginProjectProperty asPluginProjectProperty(final GCFileManagerPluginContext fileManager) {
			final PluginProjectProperty result = super.asPluginProjectProperty(fileManager);
			// No target is preselected, so setFromFileManager returns false until a value is
			// entered.
			result.value = null;
			return result;
		}

		@Override
		protected Object[] getOptions(final GCFileManagerPluginContext fileManager, final Collection<? extends IdDesc> currentProps) {
			// Choices are offered only when the current properties select relay; for any other
			// type this returns null.
			if (!isConnectedToRelay(currentProps)) {
				return null;
			}

			try {
				// Loads the stored relay credentials from the engine; any exception, such as a
				// missing manager, falls to the catch and yields null.
				final GCCredentials[] creds = fileManager.getEngine().getCredentialsManager().getCredentials(SOLVEDEXCredentialsManager.WK_Prefixes.relay);

				// An empty credential list gives null, not a zero-length array.
				if (creds.length <= 0) {
					return null;
				}

				final IdDesc[] values = new IdDesc[creds.length];
				for (int i = 0; i < creds.length; ++i) {
					// The option id is the store ID and its label combines three fields; for store
					// "S1", description "Main" and id "7" the label is "S1 - Main [7]".
					values[i] = new SimpleIdDesc(creds[i].getStoreID(), creds[i].getStoreID()+" - "+creds[i].getDescription()+" ["+creds[i].getId()+"]");
				}

				return values;
			} catch (Exception e) {
				// no options when the credentials can't be loaded
			}

			return null;
		}

		@Override
        public boolean setFromFileManager(final GCFileManagerPluginContext fileManager, final Iterable<PluginProjectProperty> props,
                final ServerConnectionDetails result) {
	        // Missing or empty input gives null, and null makes the whole setting fail.
	        result.datasourceid = getString(props, null);

	        if (result.datasourceid == null) {
	        	return false;
	        }

	        return true;
	    }

		// Scans only PluginProjectProperty entries whose id is "cloudservertype" and compares
		// their string value with the relay constant's name. It returns true on the first match
		// and false for null or non-matching input.
		private boolean isConnectedToRelay(final Iterable<? extends IdDesc> currentProps) {
			if (currentProps == null) {
				return false;
			}

			for (IdDesc p : currentProps) {
				if (p instanceof PluginProjectProperty) {
					final PluginProjectProperty prop = (PluginProjectProperty)p;
					if (prop.getId().equals(cloudservertype.name())) {
						if (CloudServerType.relay.name().equals(prop.getValueAsString())) {
							return true;
						}
					}
				}
			}

			return false;
		}
	},
	/**
	 * The default is true, and the options are the two Boolean constants.
	 */
	usegcf_or_unknown(true, "Count data files are only GCF", "If set to 'true', only allow GCF and images to be submitted.", "Setting 'false' only allows 'Other files'") {
		@Override
		protected PluginProjectProperty asPluginProjectProperty(final GCFileManagerPluginContext fileManager) {
			final PluginProjectProperty result = super.asPluginProjectProperty(fileManager);
			result.value = true;
			return result;
		}

		@Override
		protected Object[] getOptions(final GCFileManagerPluginContext fileManager, final Collection<? extends IdDesc> currentProps) {
			return new Object[] { Boolean.TRUE, Boolean.FALSE };
		}

		@Override
		public boolean setFromFileManager(final GCFileManagerPluginContext fileManager, final Iterable<PluginProjectProperty> props,
                final ServerConnectionDetails result) {
			// The current field value is the fallback, so a missing property keeps it; conversion
			// of the text is left to getValueAsBoolean.
			result.usegcf_or_unknown = getBoolean(props, result.usegcf_or_unknown);
			return true;
	    }
	},
	/**
	 * Each of the station ID format settings defaults to none and offers every StationIDFormat
	 * constant.
	 */
	image_stationidformat(true, "Station ID format : Image content files", "Method of detecting the station ID in Image content files") {
		@Override
		protected PluginProjectProperty asPluginProjectProperty(final GCFileManagerPluginContext fileManager) {
			final PluginProjectProperty result = super.asPluginProjectProperty(fileManager);
			result.value = StationIDFormat.none;
			return result;
		}

		@Override
		protected Object[] getOptions(final GCFileManagerPluginContext fileManager, final Collection<? extends IdDesc> currentProps) {
			return StationIDFormat.values();
		}

		@Override
		public boolean setFromFileManager(final GCFileManagerPluginContext fileManager, final Iterable<PluginProjectProperty> props,
                final ServerConnectionDetails result) {
			try {
				// A missing or empty property passes the current name back to fromID; any
				// exception from fromID is caught, and the field keeps its value.
				result.image_stationidformat = StationIDFormat.fromID(getString(props, result.image_stationidformat.name()));
    		} catch (Exception e) {
    			// keep the current value
    		}
	        return true;
	    }
	},
	pdf_stationidformat(true, "Station ID format : PDF content files", "Method of detecting the station ID in PDF content files") {
		@Override
		protected PluginProjectProperty asPluginProjectProperty(final GCFileManagerPluginContext fileManager) {
			final PluginProjectProperty result = super.asPluginProjectProperty(fileManager);
			result.value = StationIDFormat.none;
			return result;
		}

		@Override
		protected Object[] getOptions(final GCFileManagerPluginContext fileManager, final Collection<? extends IdDesc> currentProps) {
			return StationIDFormat.values();
		}

		@Override
		public boolean setFromFileManager(final GCFileManagerPluginContext fileManager, final Iterable<PluginProjectProperty> props,
                final ServerConnectionDetails result) {
			try {
				// Same pattern as the image format: the current name is the fallback, and any
				// exception leaves the field unchanged.
				result.pdf_stationidformat = StationIDFormat.fromID(getString(props, result.pdf_stationidformat.name()));
	        } catch (Exception e) {
	        	// keep the current value
	        }
	        return true;
	    }
	},
	xls_stationidformat(true, "Station ID format : Excel content files", "Method of detecting the station ID in Excel content files") {
		@Override
		protected PluginProjectProperty asPluginProjectProperty(final GCFileManagerPluginContext fileManager) {
			final PluginProjectProperty result = super.asPluginProjectProperty(fileManager);
			result.value = StationIDFormat.none;
			return result;
		}

		@Override
		protected Object[] getOptions(final GCFileManagerPluginContext fileManager, final Collection<? extends IdDesc> currentProps) {
			return StationIDFormat.values();
		}

		@Override
		public boolean setFromFileManager(final GCFileManagerPluginContext fileManager, final Iterable<PluginProjectProperty> props,
                final ServerConnectionDetails result) {
			try {
				// Same pattern as the image format, applied to the Excel field.
				result.xls_stationidformat = StationIDFormat.fromID(getString(props, result.xls_stationidformat.name()));
	        } catch (Exception e) {
	        	// keep the current value
	        }
	        return true;
	    }
	},
	unknown_stationidformat(true, "Station ID format : Other files", "Method of detecting the station ID in 'Other files'") {
		@Override
		protected PluginProjectProperty asPluginProjectProperty(final GCFileManagerPluginContext fileManager) {
			final PluginProjectProperty result = super.asPluginProjectProperty(fileManager);
			result.value = StationIDFormat.none;
			return result;
		}

		@Override
		protected Object[] getOptions(final GCFileManagerPluginContext fileManager, final Collection<? extends IdDesc> currentProps) {
			return StationIDFormat.values();
		}

		@Override
		public boolean setFromFileManager(final GCFileManagerPluginContext fileManager, final Iterable<PluginProjectProperty> props,
                final ServerConnectionDetails result) {
			try {
				// Same pattern as the image format, applied to the 'Other files' field.
				result.unknown_stationidformat = StationIDFormat.fromID(getString(props, result.unknown_stationidformat.name()));
	        } catch (Exception e) {
	        	// keep the current value
	        }
	        return true;
	    }
	},
	/**
	 * Defaults to SendParentDir.none and offers all SendParentDir constants.
	 */
	unknown_sendparentdir(true, "Submit parent directories with 'Other files'", "If set, the parent directories will be preserved on the server for 'Other files'") {
		@Override
		protected PluginProjectProperty asPluginProjectProperty(final GCFileManagerPluginContext fileManager) {
			final PluginProjectProperty result = super.asPluginProjectProperty(fileManager);
			result.value = SendParentDir.none;
			return result;
		}

		@Override
		protected Object[] getOptions(final GCFileManagerPluginContext fileManager, final Collection<? extends IdDesc> currentProps) {
			return SendParentDir.values();
		}

		@Override
		public boolean setFromFileManager(final GCFileManagerPluginContext fileManager, final Iterable<PluginProjectProperty> props,
                final ServerConnectionDetails result) {
			try {
				// The current name is the fallback; any exception from fromID keeps the previous
				// setting.
				result.unknown_sendparentdir = SendParentDir.fromID(getString(props, result.unknown_sendparentdir.name()));
	        } catch (Exception e) {
	        	// keep the current value
	        }
	        return true;
	    }
	},
	/**
	 * Unlike cloudserverurl, this falls back to the current field value, so clearing the text does
	 * not clear the setting.
	 */
	unknown_ignoreext("Ignored extensions for 'Other files'", "Ignore any files having these extensions when adding 'Other files'") {
		@Override
		public boolean setFromFileManager(final GCFileManagerPluginContext fileManager, final Iterable<PluginProjectProperty> props,
                final ServerConnectionDetails result) {
	        result.unknown_ignoreext = getString(props, result.unknown_ignoreext);
	        return true;
	    }
	},
	unknown_filenamelength("Length of names for 'Other files'", "Ignore any files with a name length not equal to this value when adding 'Other files'") {
		@Override
		public boolean setFromFileManager(final GCFileManagerPluginContext fileManager, final Iterable<PluginProjectProperty> props,
                final ServerConnectionDetails result) {
			// The previous value is the fallback both when the property is missing and, through
			// getValueAsInt, when it cannot be read.
			final int lastValue = result.unknown_filenamelength;
			result.unknown_filenamelength = getInt(props, lastValue);
			return true;
	    }
	},
	local_sourcedir("Local source directory", "When selecting new files to add, which directory should open first") {
		@Override
		public boolean setFromFileManager(final GCFileManagerPluginContext fileManager, final Iterable<PluginProjectProperty> props,
                final ServerConnectionDetails result) {
			// An empty entry keeps the previously stored directory.
			result.local_sourcedir = getString(props, result.local_sourcedir);
			return true;
	    }
	};




	// The title of this property
	private final String title;

	// The details about this property
	public final String[] details;

	// true to use a combo (options) in the view.
	public final boolean hasOptions;




	/**
	 * Used by the free-text settings: hasOptions is false and the single description string
	 * becomes the details.
	 */
	private UplinkPropertyID(String t, String str) {
		this(false, t, str);
	}

	/**
	 * Varargs details allow one or more description lines per setting.
	 */
	private UplinkPropertyID(final boolean hasOptions, final String t, final String ...details) {
		this.title = t;
		this.details = details;
		this.hasOptions = hasOptions;
	}


	/**
	 * A linear search that returns the first property whose id equals this constant's name, or
	 * null. The iterable must not be null.
	 */
	private PluginProjectProperty get(final Iterable<PluginProjectProperty> currentProps) {
		for (PluginProjectProperty p : currentProps) {
			if (p.getId().equals(name())) {
				return p;
			}
		}

		return null;
	}

	/**
	 * Returns defaultValue in three cases: the property is absent, its string value is null, or
	 * its string value is empty. For example, a value of "" with default "x" gives "x".
	 */
	protected String getString(final Iterable<PluginProjectProperty> props, final String defaultValue) {
		final PluginProjectProperty p = get(props);
		if (p == null) {
			return defaultValue;
		}

		String result = null;
		// After the early return, p is never null here, so this check always passes.
		if (p != null) {
			result = p.getValueAsString();
		}

		if (result != null && result.length() == 0) {
			result = null;
		}

		return (result != null ? result : defaultValue);
	}

	/**
	 * An absent property returns the default directly; otherwise parsing and its fallback belong
	 * to getValueAsInt.
	 */
	protected int getInt(final Iterable<PluginProjectProperty> currentProps, final int defaultValue) {
		final PluginProjectProperty p = get(currentProps);
		if (p == null) {
			return defaultValue;
		}
		return p.getValueAsInt(defaultValue);
	}

	/**
	 * Mirrors getInt: an absent property yields the default.
	 */
	protected boolean getBoolean(final Iterable<PluginProjectProperty> currentProps, final boolean defaultValue) {
		final PluginProjectProperty p = get(currentProps);
		if (p != null) {
			return p.getValueAsBoolean(defaultValue);
		}
		return defaultValue;
	}


	/**
	 * Implementations write their value into result and return false only when a value they
	 * require is missing.
	 */
	public abstract boolean setFromFileManager(final GCFileManagerPluginContext fileManager, final Iterable<PluginProjectProperty> props, final ServerConnectionDetails result);


	/**
	 * Always true; the value is passed to the PluginProjectProperty constructor for every setting.
	 */
	protected boolean scopeIsProjectOrGeneral() {
		return true;
	}

	/**
	 * Sets key, title and details only; the overriding constants call this first and then assign
	 * their default value.
	 */
	protected PluginProjectProperty asPluginProjectProperty(final GCFileManagerPluginContext fileManager) {
		final PluginProjectProperty result = new PluginProjectProperty(scopeIsProjectOrGeneral());
		result.key = getId();
		result.title = getDescription();
		result.details = this.details;
		return result;
	}

	/**
	 * The base returns null, meaning no choice list; the constants built with hasOptions true
	 * override it.
	 */
	protected Object[] getOptions(final GCFileManagerPluginContext fileManager, final Collection<? extends IdDesc> currentProps) { return null; }

	/**
	 * The id is the constant name, which is also the key used when properties are built and looked
	 * up.
	 */
	@Override
    public String getId() {
		return name();
    }

	/**
	 * Returns the title from the constructor, which asPluginProjectProperty uses as the property
	 * title.
	 */
	@Override
    public String getDescription() {
	    return title;
    }
}
