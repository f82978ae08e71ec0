/*
 * Holds one argument of a UPnP action: its name, value and data type, plus a lazily found state
 * variable. When no explicit type is stored, the type comes from that variable. The variable is
 * looked up by name among the state variables of the owner's service, and the result is cached.
 */
package com.zaltatro.android.dlna.k.a;

import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.StateVariable;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;

import java.util.List;

public class ActionArgument {
   private ServiceHolder owner;
   public Object value;
   public String name;
   public String displayName;
   protected String variableName = null;
   protected StateVariable variable = null;
   public boolean output = false;
   private String dataType = null;

   protected ActionArgument(ServiceHolder owner) {
      this.owner = owner;
   }

   /**
    * Takes the type name from the runtime class of the value. A null value is typed
    * "java.lang.Void".
    */
   public ActionArgument(String name, Object val) {
      this.name = name;
      this.value = val;
      if(this.value != null) {
         this.dataType = StateVariable.getTypeName(this.value.getClass());
      } else {
         this.dataType = "java.lang.Void";
      }

   }

   /**
    * Builds a parsed argument from a template and a text value. The owner is not copied, so the
    * variable comes from the template's lookup, and the text is parsed with the template's data
    * type.
    */
   public ActionArgument(ActionArgument src, String val) {
      this.name = src.name;
      this.dataType = src.dataType;
      this.variable = src.findVariable();
      this.value = StateVariable.parseValue(this.getDataType(), val);
   }

   /**
    * Fills dataType from the state variable on first use when it is empty. It stays empty, and is
    * looked up again next time, if no variable is found.
    */
   public String getDataType() {
      if(TextUtil.isEmpty((CharSequence)this.dataType)) {
         StateVariable var = this.findVariable();
         if(var != null) {
            this.dataType = var.getDataType();
         }
      }

      return this.dataType;
   }

   /**
    * Returns a cached variable when there is one. Otherwise it scans the service's state variables
    * for an exact, case-sensitive name match and caches the first hit. Without an owner, a
    * variable name or a service it returns the current field, which may be null.
    */
   public StateVariable findVariable() {
      if(this.variable != null) {
         return this.variable;
      } else if(this.owner != null && !TextUtil.isEmpty((CharSequence)this.variableName)) {
         DlnaConfigService service = this.owner.getService();
         if(service != null) {
            List vars = service.getStateVariables();

            for(int i = 0; i < vars.size(); ++i) {
               StateVariable var = (StateVariable)vars.get(i);
               if(this.variableName.equals(var.getName())) {
                  this.variable = var;
                  break;
               }
            }

            return this.variable;
         } else {
            return this.variable;
         }
      } else {
         return this.variable;
      }
   }
}
