/*
 * Surface kinds; VisitStation.getRoadTextureType matches stored details text against these exact
 * names.
 */
package solvedex.fieldteam.surveys;

public enum RoadTextureType
{  
  sealed, unsealed, concrete;
}
