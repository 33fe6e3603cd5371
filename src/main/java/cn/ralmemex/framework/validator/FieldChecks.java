/*
 * Holds stateless static field checks that all share one signature: the field's string value, its
 * name, a list of parameters, the action context and the validator PO. Each check returns true on
 * success. On failure it records an error on the action context, passing the PO's message key, the
 * message text that MessageService looks up for that key, the field name and, for length and range
 * checks, the bounds in use. Bounds come from the params list, whose entries are converted with
 * toString and then parsed. Most type checks let a blank value pass, so requiring a value is a
 * separate check.
 */
package cn.ralmemex.framework.validator;

import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.service.MessageService;
import cn.ralmemex.framework.validator.validators.ValidatorPO;

import java.io.Serializable;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 字段验证类
 *
 */
public class FieldChecks implements Serializable{

    /**
     * Fails when the value is null or blank. The type checks below let such values through, so a
     * value is only required where this check is also applied.
     */
    public static boolean validateRequired(String value, String fieldName, ArrayList params,ActionContext actionContext, ValidatorPO validatorPO) {
        if (GenericValidator.isBlankOrNull(value)) {
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName);
            return (false);
        }
        return(true); 
    }
    
    //格式：yyyy-MM-dd HH:mm:ss
    public static boolean validateDate(String value, String fieldName, ArrayList params, ActionContext actionContext, ValidatorPO validatorPO) {
    	 // A new formatter per call, since SimpleDateFormat is not thread-safe and these methods
    	 // are static. Null or blank values pass. Parsing is strict (month 13 fails) and must use
    	 // the whole value, so trailing text after a valid date fails too.
    	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	 sdf.setLenient(false);
    	 ParsePosition pos = new ParsePosition(0);
    	try {
			// SimpleDateFormat.parse with a ParsePosition returns null instead of throwing, so a
			// failed parse and a partial parse are both turned into a ParseException to reach the
			// single error branch.
			if(value!=null && !value.trim().equals("") && (sdf.parse(value, pos) == null || pos.getIndex() != value.length()))
				throw new ParseException(value, pos.getIndex());
			return true;
		} catch (ParseException e) {
			actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName);
		}
		// Reached only through the catch, after the error has been recorded.
		return false;
    }

    //格式：yyyy-MM-dd 
    public static boolean validateDate2(String value, String fieldName, ArrayList params, ActionContext actionContext, ValidatorPO validatorPO) {
   	 // Same rules as validateDate but for the date part only, so a value with a time appended
   	 // fails.
   	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
   	 sdf.setLenient(false);
   	 ParsePosition pos = new ParsePosition(0);
   	try {
			if(value!=null && !value.trim().equals("") && (sdf.parse(value, pos) == null || pos.getIndex() != value.length()))
				throw new ParseException(value, pos.getIndex());
			return true;
		} catch (ParseException e) {
			actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName);
		}
		return false;
   }
 
   public static boolean validateMinLength(String value, String fieldName, ArrayList params, ActionContext actionContext,ValidatorPO validatorPO) {
        // Stays 0 when params is empty or its first entry does not parse as an integer, so the
        // length is then compared against 0.
        int min = 0;
        if(params.size()>0) {
        	try {
        		min = Integer.parseInt(params.get(0).toString());
        	}catch(Exception e) {
        		
        	}
        }
       
        if (!GenericValidator.minLength(value, min)) {
            // min is passed as a message argument, so the text can show the required length.
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName, min);
            return (false);
        }
        else {
            return (true);
        }
    }

    public static boolean validateMaxLength(String value, String fieldName, ArrayList params, ActionContext actionContext,ValidatorPO validatorPO) {
    	 // Parsed the same way as the minimum in validateMinLength, keeping 0 when the first entry
    	 // is missing or does not parse.
    	 int max = 0;
         if(params.size()>0) {
         	try {
         		max = Integer.parseInt(params.get(0).toString());
         	}catch(Exception e) {
         		
         	}
         }

         // max goes to the message as its argument, as in the minimum-length check.
         if (!GenericValidator.maxLength(value, max)) {
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName, max);
            return (false);
        }
        else {
            return (true);
        }
    }

    public static boolean validateByte(String value, String fieldName, ArrayList params, ActionContext actionContext, ValidatorPO validatorPO) {
        // A blank or null value passes. Only a value that is present must pass
        // GenericValidator.isByte, which decides what counts as a byte.
        if (GenericValidator.isBlankOrNull(value)) {
            return (true);
        }

        if (!GenericValidator.isByte(value)) {
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName);
            return (false);
        }

        return (true);
    }

    public static boolean validateShort(String value, String fieldName, ArrayList params, ActionContext actionContext, ValidatorPO validatorPO) {
        // Same shape as validateByte: blank values are skipped, then a single GenericValidator
        // type test decides the result.
        if (GenericValidator.isBlankOrNull(value)) {
            return (true);
        }

        if (!GenericValidator.isShort(value)) {
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName);
            return (false);
        }

        return (true);
    }

    public static boolean validateInteger(String value, String fieldName, ArrayList params, ActionContext actionContext,  ValidatorPO validatorPO) {
        if (GenericValidator.isBlankOrNull(value)) {
            return (true);
        }

        if (!GenericValidator.isInt(value)) {
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName);
            return (false);
        }

        return (true);
    }
    
    public static boolean validateLong(String value, String fieldName, ArrayList params, ActionContext actionContext,  ValidatorPO validatorPO) {
        if (GenericValidator.isBlankOrNull(value)) {
            return (true);
        }

        if (!GenericValidator.isLong(value)) {
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName);
            return (false);
        }

        return (true);
    }
    
    /**
     * The float and double checks differ only in which GenericValidator test they call.
     */
    public static boolean validateFloat(String value, String fieldName, ArrayList params, ActionContext actionContext,  ValidatorPO validatorPO) {
        if (GenericValidator.isBlankOrNull(value)) {
            return (true);
        }

        if (!GenericValidator.isFloat(value)) {
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName);
            return (false);
        }

        return (true);
    }
    
    public static boolean validateDouble(String value, String fieldName, ArrayList params, ActionContext actionContext,  ValidatorPO validatorPO) {
        if (GenericValidator.isBlankOrNull(value)) {
            return (true);
        }

        if (!GenericValidator.isDouble(value)) {
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName);
            return (false);
        }

        return (true);
    }

    public static boolean validateIntRange(String value, String fieldName, ArrayList params, ActionContext actionContext, ValidatorPO validatorPO) {
        // Parsing stops at the first failure, and anything not yet parsed keeps 0. For example, a
        // null or blank value leaves iValue at 0 while min and max keep their parsed numbers; a
        // non-numeric value fails. If params does not hold exactly two entries, all three stay 0.
        int min = 0,max = 0;
        int iValue = 0;
        
        if(params.size()==2) {
        	try {
        		min = Integer.parseInt(params.get(0).toString());
        		max = Integer.parseInt(params.get(1).toString());
        		iValue = Integer.parseInt(value);
        	}catch(Exception e) {
        		
        	}
        }
    		
        // A blank value skips the format test but not the range test, which then runs with iValue
        // 0. For params 5 and 10, a blank value is therefore judged as 0 against that range.
        if ((!GenericValidator.isBlankOrNull(value) && !GenericValidator.isInt(value)) || !GenericValidator.isInRange(iValue, min, max)) {
            // Both bounds go to the message as they were parsed, so a bound that did not parse
            // shows as 0.
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName, min, max);
            return (false);
        }

        return (true);
    }

    public static boolean validateFloatRange(String value, String fieldName, ArrayList params, ActionContext actionContext, ValidatorPO validatorPO) {
    	// Mirrors validateIntRange with float parsing. A failing parse leaves every later value at
    	// 0F, so a non-numeric min leaves both bounds and the value at 0F.
    	float min = 0F,max = 0F;
        float iValue = 0F;
        
        if(params.size()==2) {
        	try {
        		min = Float.parseFloat(params.get(0).toString());
        		max = Float.parseFloat(params.get(1).toString());
        		iValue = Float.parseFloat(value);
        	}catch(Exception e) {
        		
        	}
        }
    		
        if ((!GenericValidator.isBlankOrNull(value) && !GenericValidator.isFloat(value)) || !GenericValidator.isInRange(iValue, min, max)) {
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName, min, max);
            return (false);
        }

        return (true);
    }

    public static boolean validateDoubleRange(String value, String fieldName, ArrayList params, ActionContext actionContext, ValidatorPO validatorPO) {
    	// Same flow as the float version, using double parsing and GenericValidator.isDouble as
    	// the format test.
    	double min = 0,max = 0;
        double iValue = 0;
        
        if(params.size()==2) {
        	try {
        		min = Double.parseDouble(params.get(0).toString());
        		max = Double.parseDouble(params.get(1).toString());
        		iValue = Double.parseDouble(value);
        	}catch(Exception e) {
        		
        	}
        }
    		
        if ((!GenericValidator.isBlankOrNull(value) && !GenericValidator.isDouble(value)) || !GenericValidator.isInRange(iValue, min, max)) {
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName, min, max);
            return (false);
        }

        return (true);
    }

    public static boolean validateEmail(String value, String fieldName, ArrayList params, ActionContext actionContext,  ValidatorPO validatorPO) {
        // Unlike the numeric checks there is no blank shortcut, so GenericValidator.isEmail alone
        // decides how null or empty input fares.
        if (!GenericValidator.isEmail(value)) {
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName);
            return (false);
        }
        return (true);
    }

	public static boolean validateUrl(String value, String fieldName,ArrayList params, ActionContext actionContext, ValidatorPO validatorPO) {
		// Same shape as validateEmail: GenericValidator.isUrl decides the whole result, including
		// for null or empty input.
		if (!GenericValidator.isUrl(value)) {
            actionContext.setErrorContext(validatorPO.getMsg(), MessageService.getMessage(validatorPO.getMsg()), fieldName);
            return (false);
        }
        return (true);
	}
}
