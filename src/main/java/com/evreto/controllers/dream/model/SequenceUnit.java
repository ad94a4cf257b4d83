/*
 * Models one step of an irrigation sequence as an ordered list of SequenceValve entries plus a
 * unit type that decides whether those entries share one set of dosages or keep their own. Reads
 * such as planned duration, water-before and fertilizer values go through a leading valve, which
 * is the first valve of the contiguous run that shares the asked-for line or central fertilizer
 * site. Writes go either to the given valve alone or to every valve in the list, depending on the
 * type and on whether more than one line takes part. Entries are added through addValve, which
 * binds each entry back to this unit.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.types.DosageType;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.controllers.dream.types.ValveDosageMode;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

// SequenceUnit represents a unit for one line/group in a single sequence in the 
// Dream controller.
// A unit may have a:
// (1) one valve
// (2) Virtual valve, paticipanting in one of the given sequnces
// (3) Multiple valves, 
//         starting together (the valves belonging to a specific line in the sequence)
//         working toegther (the virtual valve)

public class SequenceUnit implements Serializable, Cloneable {
  private Program program;
  private SequenceUnitType type;

  /**
   * Order matters: equals, compare, the leading-valve search and the working-together reads all
   * depend on list position, with index 0 acting as the unit's representative.
   */
  private List<SequenceValve> valves; // multile if more than one is starting

  public SequenceUnit(Program program) {
    this.program = program;
    this.valves = Lists.newArrayList();
    this.type = SequenceUnitType.UNKNOWN;
  }

  /**
   * The entry built from the group is already given this unit, and the loop rebinds it anyway, so
   * every entry points back here whatever the SequenceValve constructor does.
   */
  public SequenceUnit(Program program, ValveGroup group) {
    this.program = program;
    this.valves = Lists.newArrayList(new SequenceValve(program, this, group));
    this.type = SequenceUnitType.WORK_TOGETHER;

    for (SequenceValve sv : valves) {
      sv.setUnit(this);
    }
  }

  /**
   * The copy shares the same Program but gets cloned entries; passing them through setValves and
   * addValve rebinds each cloned entry to the new unit rather than to this one.
   */
  public SequenceUnit clone() {
    SequenceUnit clone = new SequenceUnit(program);

    clone.type = this.type;

    List<SequenceValve> cvalves = Lists.newArrayList();
    for (SequenceValve valve : valves) {
      cvalves.add(valve.clone());
    }

    clone.setValves(cvalves);
    return clone;
  }

  /**
   * Equality is order-sensitive: the same entries in a different order make two units unequal.
   */
  public boolean equals(Object o) {
    if (!(o instanceof SequenceUnit))
      return false;
    SequenceUnit other = (SequenceUnit) o;

    if (valves.size() != other.valves.size())
      return false;
    if (type != other.type)
      return false;
    for (int i = 0; i < valves.size(); i++) {
      if (!valves.get(i).equals(other.valves.get(i)))
        return false;
    }

    return true;
  }

  /**
   * A different entry count or type counts as RESTRUCTURED; otherwise the result is the first
   * non-NONE modification found walking entries in order, so later differences are not reported.
   */
  public Modification compare(SequenceUnit other) {
    if (valves.size() != other.valves.size())
      return Modification.RESTRUCTURED;
    if (type != other.type)
      return Modification.RESTRUCTURED;

    for (int i = 0; i < valves.size(); i++) {
      Modification modification = valves.get(i).compare(other.valves.get(i));
      if (!modification.isNone()) {
        return modification;
      }
    }
    return Modification.NONE;
  }

  /**
   * The TreeSet drops duplicate line IDs and sorts them, e.g. entries on lines A, B, A give [A,
   * B], which makes isMultilineLine true.
   */
  public List<ID> getParticipatingLines() {
    Set<ID> set = Sets.newTreeSet();
    for (SequenceValve valve : valves) {
      set.add(valve.getLine().getId());
    }
    return Lists.newArrayList(set);
  }

  public boolean contains(Valve valve) {
    for (SequenceValve sv : valves) {
      if (sv.isGroup()) {
        return sv.getGroup().contains(valve);
      }

      if (sv.getValve().equals(valve)) {
        return true;
      }
    }
    return false;
  }

  public List<Valve> getParticipatingValves() {
    List<Valve> list = Lists.newArrayList();
    for (SequenceValve sv : valves) {
      if (sv.isGroup()) {
        list.addAll(sv.getGroup().getValves());
        break;
      }
      list.add(sv.getValve());
    }
    return list;
  }

  public boolean isMultilineLine() {
    return getParticipatingLines().size() > 1;
  }

  public SequenceUnitType getType() {
    return type;
  }

  public void setType(SequenceUnitType type) {
    this.type = type;
  }

  public List<SequenceValve> getValves() {
    return valves;
  }

  public void setValves(List<SequenceValve> list) {
    valves.clear();
    for (SequenceValve valve : list) {
      addValve(valve);
    }
  }

  public void addValve(SequenceValve valve) {
    if (!contains(valve.getValve())) {
      valves.add(valve);
      valve.setUnit(this);
    }
  }

  public boolean isSingleValve() {
    return valves.size() == 1;
  }

  /**
   * Sum of every entry's nominal flow, used as the shared flow when the unit works together.
   */
  public float getNominalFlow() {
    float flow = 0;
    for (SequenceValve svalve : valves) {
      flow += svalve.getNominalFlow();
    }
    return flow;
  }

  public float getNominalFlow(int valveIndex, boolean central) {
    SequenceValve svalve = valves.get(valveIndex);
    float flow = 0;
    if (central) {
      int site = svalve.getCentralFertSiteIndex();
      for (SequenceValve sv : valves) {
        if (sv.getCentralFertSiteIndex() == site) {
          flow += sv.getNominalFlow();
        }
      }
    } else {
      int line = svalve.getLineIndex();
      for (SequenceValve sv : valves) {
        if (sv.getLineIndex() == line) {
          flow += sv.getNominalFlow();
        }
      }
    }
    return flow;
  }

  /**
   * svalve should belong to this unit, because its position is found with indexOf and then used as
   * valveIndex by the water-before and WA cases.
   */
  public int getPlannedDuration(DosageType dosageType, SequenceValve svalve) {
    return getPlannedDuration(dosageType, valves.indexOf(svalve));
  }

  /**
   * An empty unit yields 0, and dosage types not listed in the switch also yield 0.
   */
  public int getPlannedDuration(DosageType dosageType, int valveIndex) {
    int duration = 0;
    if (valves.isEmpty()) {
      return 0;
    }
    switch (dosageType) {
    case WATER:
      // Working together, the first entry computes the duration against the combined flow of all
      // entries; otherwise the unit lasts as long as its longest entry.
      if (isWorkingTogether()) {
        duration = valves.get(0).getPlannedDuration(dosageType,
            getNominalFlow());
      } else {
        for (SequenceValve svalve : valves) {
          duration = Math.max(duration, svalve.getPlannedDuration(dosageType));
        }
      }
      break;

    case WBL:
    case WBC:
    case WBS:
    case WBSA:
      if (isWorkingTogether()) {
        duration = valves.get(0).getPlannedDuration(dosageType,
            getNominalFlow());
      } else {
        // Water-before is set on the leading entry of the run, so its dosage is spread over the
        // flow of every entry sharing that line, or sharing the central site for WBC.
        SequenceValve svalve = valves.get(valveIndex);
        svalve = getLeadingValve(svalve, dosageType == DosageType.WBC);
        float nominal = getNominalFlow(valveIndex, dosageType == DosageType.WBC);
        duration = svalve.getPlannedDuration(dosageType, nominal);
      }
      break;

    case WA:
      if (isWorkingTogether()) {
        duration = valves.get(0).getPlannedDuration(dosageType,
            getNominalFlow());
      } else {
        // WA uses only this entry's own flow, unlike the water-before cases.
        SequenceValve svalve = valves.get(valveIndex);
        duration = svalve.getPlannedDuration(dosageType,
            svalve.getNominalFlow());
      }
      break;

    default:
    }

    return duration;
  }

  public ValveDosageMode getWaterBeforeMode(SequenceValve svalve, boolean central) {
    SequenceValve leading = getLeadingValve(svalve, central);
    return leading.getWaterBeforeDosageMode();
  }

  public Object getWaterBefore(SequenceValve svalve, boolean central) {
    SequenceValve leading = getLeadingValve(svalve, central);
    return central ? leading.getWaterBeforeCentral() : leading
        .getWaterBeforeLocal();
  }

  public Object getFertPlanned(SequenceValve svalve, int fert, boolean central) {
    return getLeadingValve(svalve, central).getFertPlanned(fert, central);
  }

  public FertDosageMode getFertDosageMode(SequenceValve svalve, int fert,
      boolean central) {
    return getLeadingValve(svalve, central).getFertDosageMode(fert, central);
  }

  /**
   * A working-together unit, or one whose entries all sit on one line, has a single shared setting
   * held by the first entry.
   */
  public SequenceValve getLeadingValve(SequenceValve svalve, boolean central) {
    if (isWorkingTogether())
      return valves.get(0);

    if (!isMultilineLine()) {
      return valves.get(0);
    }

    int valveIndex = valves.indexOf(svalve);

    return central ? getLeadingInCentralFertSite(valveIndex)
        : getLeadingInLine(valveIndex);
  }

  /**
   * Walks back from valveIndex while the previous entry is on the same line and returns the first
   * entry of that run; e.g. line indices 1, 1, 2, 2 and valveIndex 3 stop at i = 2 and return
   * entry 2.
   */
  private SequenceValve getLeadingInLine(int valveIndex) {
    int line = valves.get(valveIndex).getLineIndex();
    for (int i = valveIndex; i > 0; i--) {
      if (valves.get(i - 1).getLineIndex() != line) {
        return valves.get(i);
      }
    }
    return valves.get(0);
  }

  /**
   * Same backward run search as getLeadingInLine, keyed on central fertilizer site instead of
   * line.
   */
  private SequenceValve getLeadingInCentralFertSite(int valveIndex) {
    int site = valves.get(valveIndex).getCentralFertSiteIndex();
    for (int i = valveIndex; i > 0; i--) {
      if (valves.get(i - 1).getCentralFertSiteIndex() != site) {
        return valves.get(i);
      }
    }
    return valves.get(0);
  }

  /**
   * Entries are joined by the unit type's name, so a single entry prints without any separator.
   */
  public String toString() {
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < valves.size(); i++) {
      SequenceValve sv = valves.get(i);
      buff.append(sv.toString());

      if (i + 1 < valves.size()) {
        buff.append(" " + type.toString() + " ");
      }
    }
    return buff.toString();
  }

  public boolean hasFertilization(boolean central) {
    for (SequenceValve valve : valves) {
      if (valve.hasFertilization(central)) {
        return true;
      }
    }
    return false;
  }

  public String toIDDString() {
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < valves.size(); i++) {
      buff.append(valves.get(i).toIDDString());

      if (i + 1 < valves.size()) {
        buff.append(" " + type.toString() + " ");
      }
    }
    return buff.toString();
  }

  /**
   * Only the first entry is checked; an empty unit is not grouped and has no group.
   */
  public boolean isGroupped() {
    return valves.isEmpty() ? false : valves.get(0).isGroup();
  }

  public ValveGroup getGroup() {
    return valves.isEmpty() ? null : valves.get(0).getGroup();
  }

  public boolean isWorkingTogether() {
    return type == SequenceUnitType.WORK_TOGETHER;
  }

  public boolean isPlus() {
    return type == SequenceUnitType.START_TOGETHER;
  }

  /**
   * In a start-together unit each entry answers for itself; in any other unit the first entry's
   * mode decides for all. Dosage types outside the listed cases are treated as time based.
   */
  public boolean isTimeBased(DosageType type, SequenceValve sv, int fert) {
    switch (type) {
    case WATER:
    case WA:
    case WL:
    case WCALC:
      return isPlus() ? sv.getWaterDosageMode().isTimeBased()
          : valves.get(0).getWaterDosageMode().isTimeBased();
    case WBL:
    case WBC:
    case WBS:
    case WBSA:
      return isPlus() ? sv.getWaterBeforeDosageMode().isTimeBased()
          : valves.get(0).getWaterBeforeDosageMode().isTimeBased();
    case LFERT:
    case LFERT_LEFT:
      return isPlus() ? sv.getFertDosageMode(fert, false).isTimeBased()
          : valves.get(0).getFertDosageMode(fert, false).isTimeBased();
    case CFERT:
    case CFERT_LEFT:
      return isPlus() ? sv.getFertDosageMode(fert, true).isTimeBased()
          : valves.get(0).getFertDosageMode(fert, true).isTimeBased();
    default:
      return true;
    }
  }

  /**
   * A single entry or a start-together unit changes only svalve; otherwise every entry gets the
   * same dosage. The loop stops at the first refusal, so entries before it keep the new value.
   */
  public boolean setWaterPlanned(SequenceValve svalve, Object dosage) {
    if (isSingleValve() || isPlus()) {
      return svalve.setWaterPlanned(dosage);
    }

    for (SequenceValve sv : valves) {
      if (!sv.setWaterPlanned(dosage))
        return false;
    }
    return true;
  }

  public boolean setWaterLeft(SequenceValve svalve, Object dosage) {
    if (isSingleValve() || isPlus()) {
      return svalve.setWaterLeft(dosage);
    }

    for (SequenceValve sv : valves) {
      if (!sv.setWaterLeft(dosage))
        return false;
    }
    return true;
  }

  /**
   * Working together, all entries take the first participating valve's mode (VOLUME if there are
   * none); otherwise each entry takes its own valve's mode. Entries without a valve keep their
   * mode.
   */
  public void setDefaultDosageModes() {
    ValveDosageMode vmode = ValveDosageMode.VOLUME;
    if (isWorkingTogether()) {
      // This local list shadows the field of the same name within the if block.
      List<Valve> valves = getParticipatingValves();
      if (!valves.isEmpty()) {
        vmode = valves.get(0).getDosageMode();
      }
    }

    for (SequenceValve sv : getValves()) {
      Valve valve = sv.getValve();
      if (valve == null) {
        continue;
      }
      if (!isWorkingTogether()) {
        vmode = valve.getDosageMode();
      }
      sv.setWaterDosageMode(vmode);
    }
  }

  public void resetWaterDosageMode(SequenceValve svalve, ValveDosageMode mode) {
    if (isSingleValve() || isPlus()) {
      svalve.resetWaterDosageMode(mode);
    } else {
      for (SequenceValve sv : valves) {
        sv.resetWaterDosageMode(mode);
      }
    }
  }

  /**
   * Water-before is kept per entry only for start-together units spanning several lines, matching
   * getLeadingValve, which returns the first entry for single-line units.
   */
  public void resetWaterBeforeDosageMode(SequenceValve svalve, ValveDosageMode mode) {
    if (isSingleValve() || (isPlus() && isMultilineLine())) {
      svalve.resetWaterBeforeDosageMode(mode);
    } else {
      for (SequenceValve sv : valves) {
        sv.resetWaterBeforeDosageMode(mode);
      }
    }
  }

  /**
   * Same scope rule as resetWaterBeforeDosageMode; in the all-entries loop, a refusal stops the
   * loop and leaves earlier entries already updated.
   */
  public boolean setWaterBefore(SequenceValve svalve, Object dosage,
      DosageType type) {
    if (isSingleValve() || (isPlus() && isMultilineLine())) {
      return svalve.setWaterBefore(dosage, type);
    }

    for (SequenceValve sv : valves) {
      if (!sv.setWaterBefore(dosage, type))
        return false;
    }
    return true;
  }

  /**
   * Water-after follows the same rule as the plain water setters: any start-together unit sets
   * only the given entry.
   */
  public boolean setWaterAfter(SequenceValve svalve, Object dosage) {
    if (isSingleValve() || isPlus()) {
      return svalve.setWaterAfter(dosage);
    }

    for (SequenceValve sv : valves) {
      if (!sv.setWaterAfter(dosage))
        return false;
    }
    return true;
  }

  /**
   * Fertilizer modes share the water-before rule: per entry only for multi-line start-together
   * units, otherwise applied to every entry.
   */
  public void resetFertDosageMode(SequenceValve svalve, FertDosageMode mode,
      int fert, boolean central) {
    if (isSingleValve() || (isPlus() && isMultilineLine())) {
      svalve.resetFertDosageMode(mode, fert, central);
    } else {
      for (SequenceValve sv : valves) {
        sv.resetFertDosageMode(mode, fert, central);
      }
    }
  }

  public boolean setFertPlanned(SequenceValve svalve, Object dosage, int fert,
      boolean central) {
    if (isSingleValve() || (isPlus() && isMultilineLine())) {
      return svalve.setFertPlanned(dosage, fert, central);
    }

    for (SequenceValve sv : valves) {
      if (!sv.setFertPlanned(dosage, fert, central))
        return false;
    }
    return true;
  }

  public boolean setFertLeft(SequenceValve svalve, Object dosage, int fert,
      boolean central) {
    if (isSingleValve() || (isPlus() && isMultilineLine())) {
      return svalve.setFertLeft(dosage, fert, central);
    }

    for (SequenceValve sv : valves) {
      if (!sv.setFertLeft(dosage, fert, central))
        return false;
    }
    return true;
  }

  /**
   * The ec flag is passed through to each entry unchanged, with the same scope rule as the
   * fertilizer setters.
   */
  public boolean setEcphPlanned(SequenceValve svalve, float value,
      boolean central, boolean ec) {
    if (isSingleValve() || (isPlus() && isMultilineLine())) {
      return svalve.setEcphPlanned(value, central, ec);
    }

    for (SequenceValve sv : valves) {
      if (!sv.setEcphPlanned(value, central, ec))
        return false;
    }
    return true;
  }

  /**
   * Applies the set under the same scope rule as the fertilizer setters; the result is always true
   * since useFertSet's outcome is not checked.
   */
  public boolean useFertSet(SequenceValve svalve, FertilizerSet fset,
      boolean central) {
    if (isSingleValve() || (isPlus() && isMultilineLine())) {
      svalve.useFertSet(fset, central);
      return true;
    }

    for (SequenceValve sv : valves) {
      sv.useFertSet(fset, central);
    }
    return true;
  }
}
