/*
 * Each constant fixes two flags read by isInstall and isRemove: failuretype is remove-only,
 * proc_stlayout is install-only, and the other three are both.
 */
package solvedex.fieldteam.surveys;

public enum LocationEditableProperty
{
  speed (true,true){},
  surfacetype (true, true){},
  surfacewidth (true , true){},
  failuretype (false, true) {},
  proc_stlayout (true , false){}
  
  ;
  private final boolean isInstall;
  private final boolean isRemove;

  private LocationEditableProperty(boolean install, boolean remove)
  {
    this.isInstall = install;
    this.isRemove = remove;
  }
  
  public boolean isInstall()
  {
    return isInstall;
  }
  
  public boolean isRemove()
  {
    return isRemove;
  }
  
}
