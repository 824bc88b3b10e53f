package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * This message is used for asking OPENHR to configure new monitoring actions to perform by OPENHR.
 * Each monitoring action is described by a {@link Rule} which can have N predicates (case N >= 1).
 * Each predicate is composed of an item, an operator, an operand and a logical operator joining
 * it to another predicate. For instance, in "A = b OR ...", A is the item, = the operator,
 * b the operand and OR the logical operator.
 * Each action can be an archive action, a purge action or a mail action.
 */ 
public class HRMsgAddMonitoringActions extends HRAnonymousMessage {
    private static final long serialVersionUID = 1266315423153721037L;

    /**
     * 
     * The different actions that can be performed following the monitoring process
     * 
     */
    public enum Action {
        /**
         * A mail action will be performed
         */
        MAIL,
        /**
         * A purge action will be performed
         */
        PURGE,
        /**
         * An archive action will be performed
         */
        ARCHIVE;
    }
    
    /**
     * 
     * The different operators we can use in a predicate
     * 
     */
    public enum Operator {
        /**
         * The operator is defined by "is equal to"
         */
        EQUAL,
        /**
         * The operator is defined by "is lesser than"
         */
        LESSER_THAN,
        /**
         * The operator is defined by "is greater than"
         */
        GREATER_THAN,
        /**
         * The operator is defined by "is not equal to"
         */
        NOT_EQUAL,
        /**
         * The operator is defined by "is equal to or greater than" 
         */
        EQUAL_OR_GREATER_THAN,
        /**
         * The operator is defined by "is equal to or lesser than"
         */
        EQUAL_OR_LESSER_THAN;
        
        /**
         * Maps each operator to the text code written into the message; the two inclusive
         * comparisons and inequality are sent as negations, for instance EQUAL_OR_GREATER_THAN
         * becomes "NOT <".
         */
        String getCode() {
            switch (this) {
            case EQUAL:
                return "=";
            case EQUAL_OR_GREATER_THAN:
                return "NOT <";
            case EQUAL_OR_LESSER_THAN:
                return "NOT >";
            case GREATER_THAN:
                return ">";
            case LESSER_THAN: 
                return "<";
            case NOT_EQUAL: 
                return "NOT =";
            default:
                // Not reachable with the six constants declared above; a constant added to the
                // enum without a case here fails at write time instead.
                throw new UnsupportedOperationException("Method isn't supported for operator <" + this + ">");
            }
        }
    }
    
    /**
     * 
     * All the logical operators we can use in a predicate
     * 
     */
    public enum LogicalOperator {
        /**
         * The logical operator is "and"
         */
        AND,
        /**
         * The logical operator is "or"
         */
        OR,
        /**
         * No logical operator
         */
        NONE;
        
        /**
         * Maps each logical operator to the code written into the three-character predicate field;
         * NONE gives an empty string, which is padded like any other value.
         */
        String getCode() {
            switch(this) {
            case AND:
                return "AND";
            case OR:
                return "OR";
            case NONE:
                return "";
            default:
                throw new UnsupportedOperationException("Method isn't supported for logical operator <" + this + ">");
            }
        }
    }
    
    /**
     * 
     * A <code>Predicate</code> object holds an item compared to an operand by an
     * operator, and a logical operator joining it to another predicate,
     * such as A = b OR ...
     * 
     */
    public static final class Predicate {
        /**
         * The first operand, for instance <code>STATUS</code> in:
         * <code>STATUS = 'ACTIV'</code> 
         */
        private String item;
        /**
         * The operator, for instance <code>=</code> in:
         * <code>STATUS = 'ACTIV'</code>
         */
        private Operator operator;
        /**
         * The second operand, for instance <code>ACTIV</code> in:
         * <code>STATUS = 'ACTIV'</code>
         */
        private String operand;
        /**
         * The logical operator, for instance <code>OR</code> in:
         * <code>STATUS = 'ACTIV' OR STATUS = 'INACT'</code>
         */
        private LogicalOperator logicalOperator;
        
        /**
         * Creates a new instance of <code>Predicate</code>
         */
        public Predicate() {
        }
        
        /**
         * Copy constructor used so that a rule keeps its own predicates; later changes to the
         * caller's object don't reach the copy, and the reverse holds too.
         */
        public Predicate(Predicate predicate) {
            Validate.isTrue(predicate != null, "The given predicate is null");
            this.item = predicate.item;
            this.logicalOperator = predicate.logicalOperator;
            this.operand = predicate.operand;
            this.operator = predicate.operator;
        }
        
        /**
         * Returns the item of the predicate (E.g: <code>AM11</code> = 'B')
         * 
         * @return The item of the predicate
         */
        public String getItem() {
            return item;
        }
        
        /**
         * Sets the item of the predicate (E.g: <code>AM11</code> = 'B')
         * 
         * @param item The item of the predicate
         */
        public void setItem(String item) {
            this.item = item;
        }
        
        /**
         * Returns the operator of the predicate (E.g: AM11 <code>=</code> 'B')
         * 
         * @return The operator of the predicate
         */
        public Operator getOperator() {
            return operator;
        }
        
        /**
         * Sets the operator of the predicate (E.g: AM11 <code>=</code> 'B')
         * 
         * @param operator The operator of the predicate
         */
        public void setOperator(Operator operator) {
            this.operator = operator;
        }
        
        /**
         * Get the operand of the predicate (E.g: AM11 = <code>'B'</code>)
         * @return The operand of the predicate
         */
        public String getOperand() {
            return operand;
        }
        
        /**
         * Set the operand of the predicate (E.g: AM11 = <code>'B'</code>)
         * @param operand The operand of the predicate
         */
        public void setOperand(String operand) {
            this.operand = operand;
        }
        
        /**
         * Get the logical operator of the predicate (E.g: AM11 = 'B' <code>AND</code> STATUS = 'ACTIV')
         * 
         * @return The logical operator of the predicate
         */
        public LogicalOperator getLogicalOperator() {
            return logicalOperator;
        }
        
         /**
         * Set the logical operator of the predicate (E.g: AM11 = 'B' <code>AND</code> STATUS = 'ACTIV')
         * 
         * @param logicalOperator The logical operator of the predicate
         */
        public void setLogicalOperator(LogicalOperator logicalOperator) {
            this.logicalOperator = logicalOperator;
        }
        
        /**
         * Requires all four fields to be set, because writing the message dereferences the
         * operator and logical operator and writes every field. The values themselves aren't
         * checked, so an empty item or operand passes.
         */
        void validate() {
            if(item == null)
                throw new IllegalArgumentException("The predicate's item isn't defined");
            if(operator == null)
                throw new IllegalArgumentException("The predicate's operator isn't defined");
            if(operand == null)
                throw new IllegalArgumentException("The predicate's operand isn't defined");
            if(logicalOperator == null)
                throw new IllegalArgumentException("The predicate's logical operator isn't defined");
            
        }
     }

    /**
     * The rule is a complex representation of the logical operators defining
     * the conditions of the monitoring action to be created. It's basically a
     * "rule" (Composed of several rows, in fact predicates) allowing the
     * declaration of an action context.
     */
    public static final class Rule {
        /**
         * Order matters: predicates are written in insertion order, and each predicate's logical
         * operator joins it to the one after it.
         */
        private List<Predicate> predicates = new ArrayList<Predicate>();
        private Action action;
        private String roleTemplate;
        private String mailTemplate;
        /**
         * Written as a three-digit and nine-digit unsigned field respectively; the setters don't
         * check range or sign.
         */
        private int delay;
        private int clientId;
        
        public Rule() {
        }
        
        /**
         * Deep copy: the predicates are copied one by one, so the new rule never shares a
         * predicate object with the source rule.
         */
        public Rule(Rule rule) {
            if(rule == null)
                throw new IllegalArgumentException("The given rule is null");
            this.action = rule.action;
            this.clientId = rule.clientId;
            this.delay = rule.delay;
            this.mailTemplate = rule.mailTemplate;
            this.roleTemplate = rule.roleTemplate;
            for(final Predicate predicate: rule.predicates)
                this.predicates.add(new Predicate(predicate));
        }
        
        public Action getAction() {
            return action;
        }

        public void setAction(Action action) {
            this.action = action;
        }

        /**
         * Add a new predicate to the rule. Each predicate is separate from the
         * others by a logical operator. The given predicate has to be correct, in other word
         * having all of his attributes correctly set: it is validated before being added.
         * 
         * @param predicate The predicate to add
         */
        public void addPredicate(Predicate predicate) {
            if(predicate == null)
                throw new IllegalArgumentException("The given predicate is null");
            
           // Validation runs before the copy, so an incomplete predicate is rejected and the rule
           // stays unchanged.
           predicate.validate(); 
           this.predicates.add(new Predicate(predicate));
        }
        
        /**
         * Add several predicates to the rule. Each predicate is separate from the
         * others by a logical operator. The given predicates has to be correct, in other word
         * having all of their attributes correctly set: they are all validated before any is added.
         * 
         * @param predicats The collection of predicates to add
         */
        public void addPredicates(Collection<Predicate> predicats) {
            // The collection is checked in a first pass and copied in a second pass, so one
            // invalid predicate leaves the rule untouched instead of half filled. A null element
            // fails in the first pass with a NullPointerException.
            if(predicats == null)
                throw new IllegalArgumentException("The given collection of predicats is null");
            for(final Predicate predicate: predicats) {
                predicate.validate();
            }
            for(final Predicate predicate: predicats) {
                this.predicates.add(new Predicate(predicate)); 
            }
        }
        
        /**
         * Get a copy of the predicate list
         * @return The current list of predicates
         */
        public List<Predicate> getPredicates() {
           // A shallow copy: the list is new, but it holds the rule's own predicate objects, so
           // calling setters on them changes this rule without validation.
           return new ArrayList<Predicate>(this.predicates);
        }
        
        public int getPredicateCount() {
            return this.predicates.size();
        }
        
        /**
         * Removes predicates only; action, templates, delay and client ID are kept.
         */
        public void clear() {
            this.predicates.clear();
        }

        /**
         * A mail action needs a role template, and any other action must leave the mail template
         * blank. The messages say "predicate's" but refer to the rule's fields. A rule with no
         * predicates passes.
         */
        void validate() {
            if(this.action == null)
                throw new IllegalArgumentException("The predicate's action isn't defined");
            if(Action.MAIL.equals(action)) {
                if(StringUtils.isBlank(this.roleTemplate))
                    throw new IllegalArgumentException("The predicate's role template <" + this.roleTemplate + "> is blank");
            } else {
                if(!StringUtils.isBlank(this.mailTemplate))
                    throw new IllegalArgumentException("The predicate's mail template <" + this.mailTemplate + "> isn't blank and the action isn't " + Action.MAIL);
            }            
            
            for(Predicate predicate : this.predicates)
                predicate.validate();
        }

        /**
         * @return the roleTemplate
         */
        public String getRoleTemplate() {
            return roleTemplate;
        }

        /**
         * @param roleTemplate the roleTemplate to set
         */
        public void setRoleTemplate(String roleTemplate) {
            this.roleTemplate = roleTemplate;
        }

        /**
         * @return the mailTemplate
         */
        public String getMailTemplate() {
            return mailTemplate;
        }

        /**
         * @param mailTemplate the mailTemplate to set
         */
        public void setMailTemplate(String mailTemplate) {
            this.mailTemplate = mailTemplate;
        }

        /**
         * @return the delay
         */
        public int getDelay() {
            return delay;
        }

        /**
         * @param delay the delay to set
         */
        public void setDelay(int delay) {
            this.delay = delay;
        }

        /**
         * @return the clientId
         */
        public int getClientId() {
            return clientId;
        }

        /**
         * @param clientId the clientId to set
         */
        public void setClientId(int clientId) {
            this.clientId = clientId;
        }
    }
    
    /**
     * Rules are stored as validated copies, so changes made after adding them don't affect what is
     * sent.
     */
    private List<Rule> rules = new ArrayList<Rule>();
    
    /**
     * Creates a new instance of the message
     */
    public HRMsgAddMonitoringActions() {
    }

    /**
     * Add a rule to the action request. The rule has to be correctly configured as explained in the 
     * javadoc of {@link Rule} and {@link Predicate}
     * @param rule A rule
     */
    public void addRule(Rule rule) {
        // Validation comes before the copy so that an invalid rule is never stored.
        Validate.isTrue(rule != null, "The given rule is null");
        rule.validate();
        this.rules.add(new Rule(rule));
    }
    
    /**
     * Add several rules to the action request. The rules have to be correctly configured as explained in the 
     * javadoc of {@link Rule} and {@link Predicate}
     * @param rules A collection of rules
     */
    public void addRules(Collection<Rule> rules) {
        // Two passes again: all rules are validated before any is copied, so a failure leaves the
        // list as it was.
        Validate.isTrue(rules != null, "The given collection of rules is null");
        for(final Rule rule: rules) 
            rule.validate();
        for(final Rule rule: rules)
            this.rules.add(new Rule(rule));
    } 
    
    /**
     * Get a copy of the current rule list
     * 
     * @return A copy of the current list of rules
     */
    public List<Rule> getRules() {
        return new ArrayList<Rule>(this.rules);
    }
    
    /**
     * Get the rule count
     * @return The rule count
     */
    public int getRuleCount() {
        return this.rules.size();
    }
    
    /**
     * Create the result message of this message
     */
    @Override
    protected HRResult doCreateResult() {
        return new HRResultAddMonitoringActions();
    }

    /**
     * Write all the data to send to OPENHR to the buffer
     */
    @Override
    protected void doWrite() throws MessageException, IOException {
        addHeaderWithInstance(MessageDescription.S_ADD_MONITORING_ACTIONS.getCode());
        // The header is written before this check, so an empty message still fails, just after the
        // header has been added.
        if(this.rules.isEmpty())
            throw new MessageException("There is no rules no process");
        // Layout of each rule: action (10), role template (20), mail template (8), delay (3
        // digits), client ID (9 digits), predicate count (4), followed by the predicates.
        addUInt(this.rules.size(), 4);
        for(final Rule rule: this.rules) {
            addString(rule.getAction().name(), 10);
            addString(rule.getRoleTemplate(), 20);
            addString(rule.getMailTemplate(), 8);
            addUInt(rule.getDelay(), 3);
            addUInt(rule.getClientId(), 9);
            addUInt(rule.getPredicateCount(), 4);
            // Each predicate takes 6 + 5 + 55 + 3 characters, so 69 in all. Longer items or
            // operands must fit these widths.
            for(final Predicate predicate: rule.getPredicates()) {
                addString(predicate.getItem(), 6);
                addString(predicate.getOperator().getCode(), 5);
                addString(predicate.getOperand(), 55);
                addString(predicate.getLogicalOperator().getCode(), 3);
            }
        }
    }

    /**
     * Get the description of the message
     * @return The description 
     * @see com.quatetro.openhr.msg.HRMessage#getDescription()
     */
    @Override
    public String getDescription() {
        final StringBuffer buffer = new StringBuffer(128);
        buffer.append(TString.addIndentLine(resume(), 0));
        buffer.append(TString.addIndentLine(Integer.toString(rules.size()) + " rule(s)", 1));
        int ruleIndex = 1;
        for(final Rule rule: rules) {
            buffer.append(TString.addIndentLine("Rule #" + Integer.toString(ruleIndex++) + ":", 2));
            buffer.append(TString.addIndentLine("Action = " + quoteValue(rule.getAction().name()), 3));
            buffer.append(TString.addIndentLine("Role template = " + quoteValue(rule.getRoleTemplate()), 3));
            buffer.append(TString.addIndentLine("Mail template = " + quoteValue(rule.getMailTemplate()), 3));
            buffer.append(TString.addIndentLine("Delay = " + quoteValue(Integer.toString(rule.getDelay())), 3));
            buffer.append(TString.addIndentLine("Client ID = " + quoteValue(Integer.toString(rule.getClientId())), 3));
            buffer.append(TString.addIndentLine(Integer.toString(rule.getPredicateCount()) + " predicate(s)", 3));
            int predicateIndex = 1;
            for(final Predicate predicate: rule.getPredicates()) {
                buffer.append(TString.addIndentLine("Predicate #" + Integer.toString(predicateIndex++) + ":", 4));
                buffer.append(TString.addIndentLine("Item = " + quoteValue(predicate.getItem()), 5));
                buffer.append(TString.addIndentLine("Operator = " + quoteValue(predicate.getOperator().name()), 5));
                buffer.append(TString.addIndentLine("Operand = " + quoteValue(predicate.getOperand()), 5));
                buffer.append(TString.addIndentLine("Logical operator = " + quoteValue(predicate.getLogicalOperator().name()), 5));
            }
        }
        return buffer.toString();
    }
    
    /**
     * This message carries no attribute block.
     */
    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }

    @Override
    public MessageDescription getMessageDescription() {       
        return MessageDescription.S_ADD_MONITORING_ACTIONS;
    }
    
    @Override
    public String getProcessCode() {
        return "";
    }
}
