package solvedex.gcfreader.exports.multi.dailyscreenline;

/**
 * Names each of the five per-day values of OneLineDayForDirValues, with get reading that field
 * from a given instance, so callers can pick a measure by constant instead of by field.
 */
public enum OneLineDayForDirEnum {
   Vol {
      @Override
      public Number get(OneLineDayForDirValues v) {
         return v.Vol;
      }

   },
   AM_8_9 {
      @Override
      public Number get(OneLineDayForDirValues v) {
         return v.AM_8_9;
      }
   },
   AM_7_10 {
      @Override
      public Number get(OneLineDayForDirValues v) {
         return v.AM_7_10;
      }
   },
   PM_15_16 {
      @Override
      public Number get(OneLineDayForDirValues v) {
         return v.PM_15_16;
      }
   },
   PM_15_18 {
      @Override
      public Number get(OneLineDayForDirValues v) {
         return v.PM_15_18;
      }
   };


   abstract public Number get(OneLineDayForDirValues v);

}
