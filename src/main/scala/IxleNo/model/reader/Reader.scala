package IxleNo.model.reader

import IxleNo.model.Model

/**
 * A trait for reading the knowledge base of a model file based on the type of this file
 */
trait Reader{
  /**
   * Create a model from a file
   * @param filenameModel : the file name of the model
   * @return a model
   */
  def parse(filenameModel: String): Model
}
