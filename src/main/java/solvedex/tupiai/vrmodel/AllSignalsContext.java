/*
 * Keeps signal contexts in a map keyed by ID and lets a subclass attach a rule predicate over long
 * values to a signal already in the map.
 */
package solvedex.tupiai.vrmodel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.LongPredicate;

/**
 * a collection of all signals.
 */
public class AllSignalsContext {

  private final Map<String, SignalContext> signals = new HashMap<>();

  public SignalContext getSignal(String ID){
    return signals.get(ID);
  } 
  
  protected void addSignalRules(String ID, LongPredicate rules){
    SignalContext sc = getSignal(ID);
    // An ID with no context is ignored silently instead of creating one.
    if (sc == null) return;
    sc.rules = rules;
  }
  
  public Iterable<String> getIDs(){
    return signals.keySet();
  } 
  
  public static class SignalContext{
    private final VRModel vrModel;
    private final String ID;

    public LongPredicate rules;
    
    
    private SignalContext(VRModel vrModel, String id) {
	  this.vrModel = vrModel;
      ID = id;
    }

    public String getID(){
      return ID;
    }

    /**
     * Looks the signal up afresh through the model's geometry on every call rather than holding a
     * reference to it.
     */
    public SceneSignal getSceneObject(){
      return vrModel.getGeometry().getSignal(ID);
    } 
    
  }
}
