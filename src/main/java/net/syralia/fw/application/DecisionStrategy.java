package net.syralia.fw.application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//==============================================
/**
 *
 * This class implements a strategy for deciding whether
 * a device is elligible for firmware upgrade.
 */

public class DecisionStrategy
   {

   /**
    * Rules are evaluated in insertion order, so order matters when a rule has side effects on the
    * target.
    */
   private List rules = new ArrayList();
   /**
    * Defaults to OR; the comparison in decide is case-insensitive, and any other value never
    * short-circuits and yields the last rule's result.
    */
   private String join = LOGICAL_OR;

   public static final String LOGICAL_AND = "and";
   public static final String LOGICAL_OR = "or";
   //-----------------------------------------------
   /**
    *
    * Adds a rule to the internal list of rules; the <code>DecisionStrategy</code>
    * uses these rules to determine acceptance/rejection for a given target.
    */

   public void add(DecisionRule rule)
      {
      rules.add(rule);
      }
   //-----------------------------------------------
   /**
    *
    * Decide whether the supplied target is eligilble for firmware upgrade.
    *
    * @param target whether a given firmware target is eligable for upgrade
    */

   public boolean decide(FirmwareTarget target)
      {
      // With no rules the result is false under either join.
      boolean result = false;
      for (Iterator iter = rules.iterator(); iter.hasNext(); )
         {
         DecisionRule rule = (DecisionRule)iter.next();
         // Each rule may mutate the target, so later rules see changes made by earlier ones; a
         // short-circuit means later rules are not run at all.
         result = rule.accept(target);
         if (LOGICAL_OR.equalsIgnoreCase(join) && result)
            {
            // OR stops at the first acceptance, returning true.
            break;
            }
         else if (LOGICAL_AND.equalsIgnoreCase(join) && !result)
            {
            // AND stops at the first rejection, returning false; if none rejects, the last rule's
            // true is returned.
            break;
            }
         }
      return result;
      }
   //-----------------------------------------------
   /**
    *
    * This method sets the logical <code>AND</code> strategy
    * upon which to base the decision to accept/reject a given firmware target
    * for upgrade.
    */

   public void joinLogicalAnd()
      {
      join = LOGICAL_AND;
      }
   //-----------------------------------------------
   /**
    *
    * This method sets the logical <code>OR</code> strategy
    * upon which to base the decision to accept/reject a given firmware target
    * for upgrade.
    */

   public void joinLogicalOr()
      {
      join = LOGICAL_OR;
      }
   }
//==============================================
