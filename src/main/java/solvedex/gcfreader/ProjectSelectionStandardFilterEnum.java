/*
 * Defines a fixed set of project filters, each of which turns an optional string parameter into a
 * Predicate over loaded PsSingleProject objects. A caller picks a constant, calls getFilter with a
 * parameter, and applies the returned predicate to each project after it is loaded. A constant
 * either declares a Predicate class in its own body, reuses the shared TestActive class, or
 * delegates to another constant's filter. Unusable parameters fall back to a pass-all or default
 * behaviour instead of throwing when the filter is built.
 */
package solvedex.gcfreader;

import solvedex.domod.SolveDexProject;
import solvedex.domod.WKProjectStatusEnum;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.function.Predicate;

/**
 * Instance are used to filter the project after load from the repository.  
 * The behavior of an instance is stamped as context information, and applied
 * to the project after load.
 * 
 *
 */
public enum ProjectSelectionStandardFilterEnum {
  
    /**
     * Any old thing.
     */
    All {
        // The parameter is ignored, and every project passes.
        class TestAllFilter implements Predicate<PsSingleProject> {
            @Override
            public boolean test(PsSingleProject psProject) {
                return true;
            }
        }

        @Override
        public Predicate<PsSingleProject> getFilter(String parameter) {
            return new TestAllFilter();
        }
    }, 
    
    
    /**
     * Get just active projects.
     */
    Active {
        @Override
        public Predicate<PsSingleProject> getFilter(String parameter) {
            return new TestActive(true);
        }
    },
    
    
    /**
     * Get just inactive projects.
     */
    Inactive {
        @Override
        public Predicate<PsSingleProject> getFilter(String parameter) {
            return new TestActive(false);
        }
    },
    
    
    
    
    ByClient {
        class TestClientFilter implements Predicate<PsSingleProject> {

            final private String clientIDLwrCase;
            
            TestClientFilter(String client) {
                // A null parameter becomes the empty string, which then matches projects whose
                // client name is null or empty.
                clientIDLwrCase = client == null ? "" : client.toLowerCase();
            }

            @Override
            public boolean test(PsSingleProject psProject) {
                
                String cName = psProject.info().client.getName();
                
                cName = ((cName == null) ? "" : cName).toLowerCase();
                
                // Both sides are lower-cased, so the match is exact but case-insensitive: for
                // example, Acme matches ACME but does not match Acme Ltd.
                return clientIDLwrCase.equals(cName);
                
            }
        }
        

        @Override
        public Predicate<PsSingleProject> getFilter(String parameter) {

            return new TestClientFilter(parameter);
            
        }
    },
    
    
    ByStatus  {
        
        
        class TestStatusFilter implements Predicate<PsSingleProject> {

            private WKProjectStatusEnum status = null;
            
            TestStatusFilter(String s) {
                try {
                    // valueOf needs the exact constant name. A null or unknown name throws, the
                    // exception is caught, and status stays null.
                    status = WKProjectStatusEnum.valueOf(s);
                }catch (Exception ex) {
                    
                }
            }

            @Override
            public boolean test(PsSingleProject psProject) {
                
                //  The filter system is emtpy
                if (status == null) {
                    // When the parameter did not resolve to a status, every project is let
                    // through.
                    return true;
                }
                
                WKProjectStatusEnum p = null;
                
                try {
                    // If the project's status cannot be resolved, p stays null; it never equals
                    // the non-null filter status, so the project is excluded.
                    p = WKProjectStatusEnum.fromName(psProject.info().getStatus());
                }
                catch (Exception ex) {
                    
                }
                
            
                return p == status;
                
            }

            
        }
        

        @Override
        public Predicate<PsSingleProject> getFilter(String parameter) {
            return new TestStatusFilter(parameter);
        }    
    },
    
    
    



    /**
     * Return projects updated in the last given number of days (14 by default).
     */
    ByDaysSinceLastUpdate {
        
        class TestLastUpdateFilter implements Predicate<PsSingleProject> {

            final private int days;
            
            TestLastUpdateFilter(double days) {
                // Fractions are truncated, so a parameter of 7.9 keeps projects updated up to 7
                // days ago.
                this.days = (int)days;
            }


            @Override
            public boolean test(PsSingleProject psProject) {
                
                long lasttUpdate = psProject.getLastUpdate();
                // Projects with no recorded update time are always excluded.
                if (lasttUpdate <= 0) {
                    return false; 
                }
                
                int diff = RawFmtUtils.daysDifference(lasttUpdate, System.currentTimeMillis());
                
                // The bound is inclusive: with the default of 14, a difference of exactly 14 days
                // still passes.
                return diff <= this.days;
                
            }

            
        }
        

        @Override
        public Predicate<PsSingleProject> getFilter(String parameter) {
            // This default window is used when the parameter is null or not a number.
            double days = 14.0;
            
            try {
                days = Double.parseDouble(parameter);
            }
            catch (Exception ex) {
                
            }
            
            return new TestLastUpdateFilter(days);
            
        }    
    },
    
    
    FieldTeamProject {

        @Override
        public Predicate<PsSingleProject> getFilter(String parameter) {
            // Ignores its own parameter and reuses the ByClient filter with a fixed client name.
            return ByClient.getFilter("_mesc_");
        }
    }
    
    
    
    
    ;
    
    
    /**
     * @param parameter To account for all instances, the
     * parameter is a String to allow instance behavior
     * customization at runtime.
     * 
     * @return The filter with that taint applied.
     */
    public abstract Predicate<PsSingleProject> getFilter(String parameter);




    /**
     * Shared by Active and Inactive; the flag decides which value of isActive passes.
     */
    static class TestActive implements Predicate<PsSingleProject> {

        private final boolean activeOrInactive;
        
        private TestActive(boolean activeOrInactive) {
            this.activeOrInactive = activeOrInactive;
        }
        
        
        @Override
        public boolean test(PsSingleProject psProject) {
            
            SolveDexProject project = psProject.info();
            
            return project.isActive() == activeOrInactive;
        }
        
        
    }


}
