/*
 * Holds four immutable sets of string ids and returns a new instance on each change instead of
 * mutating. add puts an artefact's id into the obtained set, mergeWithState unions every set with
 * another state's, and contains and has check membership in the obtained and owned sets only.
 */
package IxleNo.attacks

import IxleNo.model.components.Artefact

class AttackerState(
                     _socengids: Set[String] = Set.empty[String],
                     _reachedlocations: Set[String] = Set.empty[String],
                     _obtainedAssets: Set[String] = Set.empty[String],
                     _ownedAssets: Set[String] = Set.empty[String]
                   ) {

  def socengids = _socengids

  def reachedLocations = _reachedlocations

  def obtainedAssets = _obtainedAssets

  def ownedAssets = _ownedAssets

  /**
   * Only the obtained set changes; adding an id that is already present yields a copy with equal
   * contents.
   */
  def add(artefact: Artefact) = new AttackerState(
    _socengids = _socengids,
    _reachedlocations = _reachedlocations,
    _obtainedAssets = _obtainedAssets + artefact.id,
    _ownedAssets = _ownedAssets
  )

  def contains(artefact: Artefact) = (_obtainedAssets contains artefact.id) || (_ownedAssets contains artefact.id)

  def mergeWithState(newstate: AttackerState) = new AttackerState(
    _socengids = this._socengids ++ newstate.socengids,
    _reachedlocations = this._reachedlocations ++ newstate.reachedLocations,
    _obtainedAssets = this._obtainedAssets ++ newstate.obtainedAssets,
    _ownedAssets = this._ownedAssets ++ newstate.ownedAssets
  )

  def has(id : String) = obtainedAssets.contains(id) || ownedAssets.contains(id)
}
