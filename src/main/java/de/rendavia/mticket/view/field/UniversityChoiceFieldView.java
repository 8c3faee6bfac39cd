package de.rendavia.mticket.view.field;

import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.choice.FieldChoice;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The choice of the customer's university (ticket role "customer_university"): a long list, so it
 * is offered in alphabetical order of the names.
 */
public final class UniversityChoiceFieldView extends ChoiceFieldView {

    public UniversityChoiceFieldView(LayoutFieldView layoutField) {
        super(layoutField);
    }

    @Override
    public List<FieldChoice> getChoices() {
        List<FieldChoice> choices = super.getChoices();
        Collections.sort(choices, new Comparator<FieldChoice>() {
            @Override
            public int compare(FieldChoice a, FieldChoice b) {
                return String.CASE_INSENSITIVE_ORDER.compare(a.getValue(), b.getValue());
            }
        });
        return choices;
    }
}
