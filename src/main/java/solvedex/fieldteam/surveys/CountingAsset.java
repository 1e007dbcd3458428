/*
 * Plain holder for two public string identifiers exposed through getters.
 */
package solvedex.fieldteam.surveys;

public class CountingAsset
{
  public String ID, assetClassID;

  public String getID()
  {
    return ID;
  }

  public String getAssetClassID()
  {
    return assetClassID;
  }
  
}
